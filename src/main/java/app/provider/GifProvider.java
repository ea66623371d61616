/*
 * Names the gif backends; GifSourceFactory maps each to a source.
 */
package app.provider;

public enum GifProvider {
    GIPHY, ZENRIZO, TENOR
}

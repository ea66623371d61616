/*
 * Converts between a string and a comma-separated list of hexadecimal Unicode code points, for
 * example "A😀" to and from "41,1f600".
 */
package com.example.android.softkeyboard.zenrizo;

public final class CodePointCodec
{
    /**
     * As a regex this matches a literal '|', which is where stripSuffix cuts off trailing text.
     */
    private final static String backslashPipe = new String(new char[]{'\\' ,'|'});
    private final static String separator = codePointToString(',');

    private static String stripSuffix(String codePointsWithMore) {
        // Only the text before the first '|' is kept, so "1f600|x" becomes "1f600"; input with no
        // '|' is returned whole.
        String words[] = codePointsWithMore.split(backslashPipe, -1);
        if( words.length <= 1 )
            return codePointsWithMore;
        return words[0];
    }

    public static String codePointToString( int codePoint )
    {
        if (Character.charCount(codePoint) == 1)
            return String.valueOf((char) codePoint);
        else {
            return new String(Character.toChars(codePoint));
        }
    }

    public static String decode( String codePointsWithMore )
    {
        final String codePoints = stripSuffix( codePointsWithMore );
        final StringBuilder sb = new StringBuilder();
        String words[] = codePoints.split(separator);
        for( String word : words )
            sb.appendCodePoint( Integer.parseInt( word, 16 ) );
        return sb.toString();
    }

    public static String encode( String emoji )
    {
        final StringBuilder sb = new StringBuilder();
        int cp;
        // Steps by charCount so that a supplementary character such as 😀, stored as two chars,
        // produces one code point.
        for( int i = 0; i < emoji.length(); i += Character.charCount( cp ) )
        {
            cp = emoji.codePointAt( i );
            sb.append( Integer.toHexString( cp ) );
            sb.append( "," );
        }
        // Removes the comma appended after the last code point.
        sb.delete( sb.length() - 1, sb.length() );
        return sb.toString();
    }
}

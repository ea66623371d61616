/*
 * Tracks the keyboard setup wizard as an ordered list of step ids built once when the class loads,
 * with the voice step included only if voice typing is supported. completeStep takes a position in
 * that list, marks the step id at that position as done in Settings, and returns the progress.
 * Progress is the count of completed steps from the start of the list up to the first unfinished
 * one, and it is also reported as a user property. Completion state itself lives in Settings, so
 * the singleton only carries the context needed for logging.
 */
package com.example.android.softkeyboard.Helpers;

import android.content.Context;

import com.android.inputmethod.latin.settings.Settings;

import java.util.ArrayList;

/*
Steps for Setup in order
 */
public class SetupProgress {
    private static SetupProgress instance;
    /**
     * Positions and step ids differ when voice typing is off: the list is then [0, 1, 3, 4], so
     * position 2 holds step id 3.
     */
    private static ArrayList<Integer> steps = new ArrayList<>();
    private Context context;

    static {
        // This runs on first use of the class and reads Settings at that moment, so Settings must
        // already be initialised and a later change to voice support does not rebuild the list.
        steps.add(0);
        steps.add(1);
        if(Settings.getInstance().shouldSupportVoiceTyping())
            steps.add(2);
        steps.add(3);
        steps.add(4);
    }

    public SetupProgress(Context context) {
        this.context = context;
    }

    public static SetupProgress getInstance(Context context) {
        // Not synchronized; the context of the first caller is kept for the life of the process.
        if(instance == null)
            instance = new SetupProgress(context);
        return instance;
    }

    public static int getStepCount() {
        return steps.size();
    }

    public static int getStepAt(int index) {
        return  steps.get(index);
    }

    /**
     * The argument is a position in the step list, not a step id.
     */
    public int completeStep(int step) {
        markStepComplete(getStepAt(step));
        return computeProgress();
    }

    /**
     * Step 4 is always last and has no case in isStepComplete, so it always reads as incomplete;
     * the loop therefore stops at or before it and never indexes past the list. Example: list [0,
     * 1, 3, 4] with steps 0 and 1 done and 3 not gives 2.
     */
    public int computeProgress() {
        boolean done = true;
        int i = 0;
        while(done) {
            done = isStepComplete(getStepAt(i));
            if(done) {
                i++;
            } else {
                break;
            }
        }

        FirebaseEventLogger.setUserProperty(context, "user_progress", String.valueOf(i));
        return i;
    }

    public boolean isStepComplete(int step) {
        switch (step) {
            case 0:
                return Settings.getInstance().isTypingStepComplete();
            case 1:
                return Settings.getInstance().isThemeStepComplete();
            case 2:
                return Settings.getInstance().isVoiceStepComplete();
            case 3:
                return Settings.getInstance().isStickerGifStepComplete();
            case 5:
                return Settings.getInstance().isNumRowStepComplete();
        }
        // Any id without a case, including 4, counts as not complete.
        return  false;
    }

    public void markStepComplete(int step) {
        switch (step) {
            case 0:
                Settings.getInstance().setTypingStepComplete(true);
                break;
            case 1:
                Settings.getInstance().setThemeStepComplete(true);
                break;
            case 2:
                Settings.getInstance().setVoiceStepComplete(true);
                break;
            case 3:
                Settings.getInstance().setStickerGifStepComplete(true);
                break;
            case 5:
                Settings.getInstance().setNumRowStepComplete(true);
                break;
        }
    }
}

/* Stand-in for the Pollfish SDK (com.pollfish), not the real SDK: only the members this app calls, under plain names. */
package com.pollfish;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pollfish.callback.ClosedListener;
import com.pollfish.callback.OpenedListener;
import com.pollfish.callback.SurveyCompletedListener;
import com.pollfish.callback.SurveyNotAvailableListener;
import com.pollfish.callback.SurveyReceivedListener;
import com.pollfish.callback.UserNotEligibleListener;
import com.pollfish.callback.UserRejectedSurveyListener;

public final class Pollfish {
    private static Params params;
    private static SurveyInfo survey;

    private Pollfish() {
    }

    /**
     * Fetches nothing: it reports the survey left by makeSurveyAvailable, or that none is
     * available, while the real SDK requests one from its servers.
     */
    public static void initWith(Activity activity, Params newParams) {
        params = newParams;
        SurveyInfo current = survey;
        postOnMain(() -> {
            if (current != null) {
                if (newParams.surveyReceivedListener != null) {
                    newParams.surveyReceivedListener.onSurveyReceived(current);
                }
            } else if (newParams.surveyNotAvailableListener != null) {
                newParams.surveyNotAvailableListener.onSurveyNotAvailable();
            }
        });
    }

    public static boolean isPollfishPresent() {
        return params != null && survey != null;
    }

    public static void show() {
        if (!isPollfishPresent()) {
            return;
        }
        Params current = params;
        SurveyInfo completed = survey;
        survey = null;
        // Opened, completed and closed fire at once and the survey is used up, while the real
        // panel waits for the user.
        postOnMain(() -> {
            if (current.openedListener != null) {
                current.openedListener.onOpened();
            }
            if (current.surveyCompletedListener != null) {
                current.surveyCompletedListener.onSurveyCompleted(completed);
            }
            if (current.closedListener != null) {
                current.closedListener.onClosed();
            }
        });
    }

    /**
     * Empty here; the real call hides the panel.
     */
    public static void hide() {
    }

    public static void makeSurveyAvailable(SurveyInfo info) {
        survey = info;
        Params current = params;
        if (current != null && current.surveyReceivedListener != null) {
            postOnMain(() -> current.surveyReceivedListener.onSurveyReceived(info));
        }
    }

    private static void postOnMain(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    public static final class Params {
        private final SurveyCompletedListener surveyCompletedListener;
        private final ClosedListener closedListener;
        private final SurveyReceivedListener surveyReceivedListener;
        private final SurveyNotAvailableListener surveyNotAvailableListener;
        private final OpenedListener openedListener;

        private Params(ParamsBuilder builder) {
            surveyCompletedListener = builder.surveyCompletedListener;
            closedListener = builder.closedListener;
            surveyReceivedListener = builder.surveyReceivedListener;
            surveyNotAvailableListener = builder.surveyNotAvailableListener;
            openedListener = builder.openedListener;
        }
    }

    public static final class ParamsBuilder {
        private SurveyCompletedListener surveyCompletedListener;
        private ClosedListener closedListener;
        private SurveyReceivedListener surveyReceivedListener;
        private SurveyNotAvailableListener surveyNotAvailableListener;
        private OpenedListener openedListener;

        /**
         * The key, the modes and the rejected and not-eligible listeners are ignored here, so
         * those never fire; the real builder uses them.
         */
        public ParamsBuilder(String apiKey) {
        }

        public ParamsBuilder releaseMode(boolean releaseMode) {
            return this;
        }

        public ParamsBuilder rewardMode(boolean rewardMode) {
            return this;
        }

        public ParamsBuilder offerwallMode(boolean offerwallMode) {
            return this;
        }

        public ParamsBuilder userRejectedSurveyListener(UserRejectedSurveyListener listener) {
            return this;
        }

        public ParamsBuilder surveyCompletedListener(SurveyCompletedListener listener) {
            surveyCompletedListener = listener;
            return this;
        }

        public ParamsBuilder closedListener(ClosedListener listener) {
            closedListener = listener;
            return this;
        }

        public ParamsBuilder surveyReceivedListener(SurveyReceivedListener listener) {
            surveyReceivedListener = listener;
            return this;
        }

        public ParamsBuilder surveyNotAvailableListener(SurveyNotAvailableListener listener) {
            surveyNotAvailableListener = listener;
            return this;
        }

        public ParamsBuilder openedListener(OpenedListener listener) {
            openedListener = listener;
            return this;
        }

        public ParamsBuilder userNotEligibleListener(UserNotEligibleListener listener) {
            return this;
        }

        public Params build() {
            return new Params(this);
        }
    }
}

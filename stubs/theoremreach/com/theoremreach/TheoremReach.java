/* Stand-in for the TheoremReach SDK (theoremreach.com.theoremreach), not the real SDK: only the members this app calls. */
package theoremreach.com.theoremreach;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class TheoremReach {
    private static final TheoremReach instance = new TheoremReach();

    private TheoremReachRewardListener rewardListener;
    private TheoremReachSurveyAvailableListener surveyAvailableListener;
    private boolean surveyAvailable;

    private TheoremReach() {
    }

    public static TheoremReach getInstance() {
        return instance;
    }

    public static void initWithApiKeyAndUserIdAndActivityContext(String apiKey, String userId, Activity activity) {
    }

    public boolean isSurveyAvailable() {
        return surveyAvailable;
    }

    public void setTheoremReachRewardListener(TheoremReachRewardListener listener) {
        rewardListener = listener;
    }

    public void setTheoremReachSurveyAvailableListener(TheoremReachSurveyAvailableListener listener) {
        surveyAvailableListener = listener;
    }

    public void showRewardCenter() {
    }

    public static void setSurveyAvailable(boolean available) {
        instance.surveyAvailable = available;
        postOnMain(() -> {
            TheoremReachSurveyAvailableListener listener = instance.surveyAvailableListener;
            if (listener != null) {
                listener.onSurveyAvailable(available);
            }
        });
    }

    public static void grantReward(int quantity) {
        postOnMain(() -> {
            TheoremReachRewardListener listener = instance.rewardListener;
            if (listener != null) {
                listener.onReward(quantity);
            }
        });
    }

    private static void postOnMain(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}

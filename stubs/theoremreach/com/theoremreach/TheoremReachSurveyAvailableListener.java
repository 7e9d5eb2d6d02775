/* Stand-in for the TheoremReach SDK (theoremreach.com.theoremreach), not the real SDK: only the members this app calls. */
package theoremreach.com.theoremreach;

public interface TheoremReachSurveyAvailableListener {
    void onSurveyAvailable(boolean available);
}

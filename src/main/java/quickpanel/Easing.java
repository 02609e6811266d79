package quickpanel;

public class Easing {
    /**
     * Cubic ease-out; "end" acts as the change added to start, e.g. t=0.5, d=1, start=0, end=10
     * gives (−0.125+1)*10 = 8.75.
     */
    public static float easeOutCubic(float currentTimeAsPercentage, float start, float end, float duration) {
        float time = (currentTimeAsPercentage / duration) - 1.0f;
        return (((time * time * time) + 1.0f) * end) + start;
    }
}

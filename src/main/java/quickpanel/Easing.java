package quickpanel;

public class Easing {
    /**
     * Cubic ease-out; "change" is added to start, e.g. elapsed=0.5, duration=1, start=0, change=10
     * gives (−0.125+1)*10 = 8.75.
     */
    public static float easeOutCubic(float elapsed, float start, float change, float duration) {
        float time = (elapsed / duration) - 1.0f;
        return (((time * time * time) + 1.0f) * change) + start;
    }
}

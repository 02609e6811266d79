package quickpanel;

public class LinearInterp {
    public static float interpolate(float elapsed, float start, float change, float duration) {
        // Linear step, e.g. elapsed=5, duration=10, start=2, change=8 gives 2+4 = 6.
        return start + ((change * elapsed) / duration);
    }
}

package quickpanel;

public class LinearInterp {
    public static float interpolate(float currentTimeAsPercentage, float start, float end, float duration) {
        // Linear step with "end" as the change, e.g. t=5, d=10, start=2, end=8 gives 2+4 = 6.
        return start + ((end * currentTimeAsPercentage) / duration);
    }
}

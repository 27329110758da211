package app.display.scale;

/** The name some files use for {@link ScaleUtil}; all the scaling lives there. */
public class ScaleUtils extends ScaleUtil {
}

package shared.util.text.helper;

/** The name one file uses for {@link LogHelper}; everything lives there. */
public class LogOutline extends LogHelper {
}

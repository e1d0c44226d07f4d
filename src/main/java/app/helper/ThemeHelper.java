package app.helper;

/**
 * The type of BaseThemedService's themeHelper field, which nothing sets or reads.
 */
public class ThemeHelper {
}

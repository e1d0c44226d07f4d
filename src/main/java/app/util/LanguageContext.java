/*
 * Returns a context whose configuration carries the given language tag, and also makes that
 * language the process-wide default locale; a null or empty tag returns the context unchanged.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Wraps a context so that its resources use the given language.
 */
public final class LanguageContext {
    public static Context wrap(Context context, String language) {
        if (language == null || language.isEmpty()) return context;
        Locale locale = Locale.forLanguageTag(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}

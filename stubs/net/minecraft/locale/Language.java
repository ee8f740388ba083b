// Stand-in for Minecraft's language table (the game is not served here): the English lang files
// of the loaded mods, assets/<modid>/lang/en_us.json on the class path, read with Gson.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Language {
    private static final Map<String, String> TEXTS = new ConcurrentHashMap<>();

    private Language() {
    }

    public static void loadModLanguage(String modId) {
        String resource = "assets/" + modId + "/lang/en_us.json";
        try (InputStream stream = Language.class.getClassLoader().getResourceAsStream(resource)) {
            if (stream == null) {
                throw new IllegalStateException("Missing lang file " + resource);
            }
            TEXTS.putAll(new Gson().<Map<String, String>>fromJson(
                    new InputStreamReader(stream, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() { }.getType()));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** A key with no text shows as the key. */
    public static String getOrDefault(String key) {
        return TEXTS.getOrDefault(key, key);
    }
}

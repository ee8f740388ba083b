// Stand-in for NeoForge's config spec (not served here). The TOML file is read and written with
// night-config; a value that is missing or fails its type, range or list-element check is
// replaced by its default, and every value and section gets its comment.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Here the spec reads the TOML file itself in load, sets each value that is missing or fails its
 * check to its default, adds the comments and saves, and each value stays as read then; in
 * NeoForge the mod loader opens the file, hands it to the spec and reloads it when it changes on
 * disk.
 */
public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    public void load(Path file) {
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance())
                .preserveInsertionOrder().sync().build()) {
            config.load();
            values.forEach(value -> value.load(config));
            sectionComments.forEach(config::setComment);
            config.save();
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        /** The key of the text a config screen would show; no screen here. */
        public Builder translation(String key) {
            return this;
        }

        public Builder push(String name) {
            currentPath.add(name);
            if (comment != null) {
                sectionComments.put(List.copyOf(currentPath), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            currentPath.removeLast();
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(), name, defaultValue, value -> value instanceof Boolean);
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(), name, defaultValue,
                    value -> value instanceof Integer number && number >= min && number <= max);
        }

        /** The element supplier is what a config screen would add; no screen here. */
        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(), name, new ArrayList<>(defaultValue),
                    value -> value instanceof List<?> list && list.stream().allMatch(elementValidator));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values), Map.copyOf(sectionComments));
        }

        private <T, V extends ConfigValue<T>> V add(V value, String name, T defaultValue, Predicate<Object> validator) {
            ConfigValue<T> entry = value;
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            entry.path = List.copyOf(path);
            entry.defaultValue = defaultValue;
            entry.validator = validator;
            entry.comment = comment;
            comment = null;
            values.add(entry);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private List<String> path;
        private T defaultValue;
        private Predicate<Object> validator;
        private String comment;
        private volatile T value;

        ConfigValue() {
        }

        private void load(CommentedConfig config) {
            if (!validator.test(config.get(path))) {
                config.set(path, defaultValue);
            }
            config.setComment(path, comment);
            value = config.get(path);
        }

        /** Throws until the config file is loaded. */
        @Override
        public T get() {
            if (value == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            }
            return value;
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue() {
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue() {
        }
    }
}

/*
 * Copies the StubServer data directory to a new temporary directory, rewrites the chosen JSON
 * files in the copy, and restarts StubServer on the copy by pointing the kioskstub.data system
 * property at it. restore points the property back and restarts again. The first directory read is
 * kept in a static field, so repeated restartWith calls copy from it and not from an earlier copy.
 * Until restore runs, the property keeps pointing at the copy.
 */
package com.zenratra.keosklib;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import kioskstub.StubServer;

/**
 * Restarts the stand-in server on a changed copy of its sample data (for a test that needs other data), and back.
 */
public final class StubServerData {

    private static final String DATA = "kioskstub.data";
    /**
     * Set only once, from the property, on the first restartWith, so later copies and restore
     * never start from a temporary directory.
     */
    private static String sOriginal;

    private StubServerData() {
    }

    /** @param edits data file name (e.g. "app.json") -> change of its JSON */
    public static void restartWith(Map<String, UnaryOperator<JsonElement>> edits) throws IOException {
        if (sOriginal == null) {
            sOriginal = System.getProperty(DATA);
        }
        Path from = Paths.get(sOriginal);
        Path to = Files.createTempDirectory("kioskstub-data");
        // Files.walk visits a directory before its contents, so each target directory exists
        // before files are copied into it.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(f, target);
                }
            }
        }
        for (Map.Entry<String, UnaryOperator<JsonElement>> edit : edits.entrySet()) {
            Path f = to.resolve(edit.getKey());
            JsonElement json = JsonParser.parseString(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
            // Whatever the operator returns is written, so it may edit the parsed element in place
            // and return that same element.
            Files.write(f, edit.getValue().apply(json).toString().getBytes(StandardCharsets.UTF_8));
        }
        restart(to.toString());
    }

    public static void restore() {
        if (sOriginal != null) {
            restart(sOriginal);
        }
    }

    /**
     * The old server stops before the property changes, and the new one starts only after the
     * property is set.
     */
    private static void restart(String dataDir) {
        StubServer.stop();
        System.setProperty(DATA, dataDir);
        StubServer.ensureStarted();
    }
}

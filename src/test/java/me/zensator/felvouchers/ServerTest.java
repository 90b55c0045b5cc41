package me.zensator.felvouchers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** Runs the plug-in on the stand-in server in a temporary folder, one server per test. */
abstract class ServerTest {
    @TempDir Path dir;
    StandInServer server;
    final List<String> out = new ArrayList<>();

    @BeforeEach
    void start() throws Exception { server = StandInServer.start(dir.toFile(), getClass().getClassLoader(), out::add); }

    @AfterEach
    void stop() {
        server.stop();
        // The log holds every line since the test began, so lines printed before a restart are
        // checked again here.
        hasNo(out, "[error]", "[SEVERE]");
    }

    /**
     * Keeps the same folder, so the new server loads every file written so far.
     */
    void restart() throws Exception { stop(); start(); }

    /** Runs console lines; returns what they printed. */
    List<String> run(String... lines) {
        // Only lines added after this size are returned, and the copy keeps the result fixed as
        // later output arrives.
        int from = out.size();
        for (String line : lines) server.run(line);
        return List.copyOf(out.subList(from, out.size()));
    }

    Path data(String name) { return dir.resolve("plugins/FelVouchers/" + name); }

    void write(String file, String yaml) throws Exception { Files.writeString(data("vouchers/" + file + ".yml"), yaml); }

    /** Writes vouchers/ID.yml (id line added) and reloads. */
    List<String> voucher(String id, String yaml) throws Exception {
        write(id, "id: " + id + "\n" + yaml);
        return run("felvouchers reload");
    }

    /** Sets keys (path, value, ...) in a file of the data folder and reloads. */
    List<String> set(String file, Object... pairs) throws Exception {
        File f = data(file).toFile();
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(f);
        // Keys and values alternate, so ("a.b", 1, "c", "x") sets a.b to 1 and c to "x".
        for (int i = 0; i < pairs.length; i += 2) yaml.set((String) pairs[i], pairs[i + 1]);
        yaml.save(f);
        return run("felvouchers reload");
    }

    static void has(List<String> lines, String... texts) {
        for (String text : texts) assertTrue(lines.stream().anyMatch(l -> l.contains(text)), () -> "no line with \"" + text + "\" in\n" + String.join("\n", lines));
    }

    static void hasNo(List<String> lines, String... texts) {
        for (String text : texts) assertTrue(lines.stream().noneMatch(l -> l.contains(text)), () -> "a line with \"" + text + "\" in\n" + String.join("\n", lines));
    }
}

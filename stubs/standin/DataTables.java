/*
 * Stand-in (the game's data tables): the key the placeholder data tables are encrypted with, and
 * the build step that encrypts them. The game reads every data/*.json and data/chapter_wave%d.json
 * through DesCodec.decryptHex with SaveProfile's data key, which AndroidLauncher sets from a
 * string the code keeps hidden; that string is not decoded here. So the placeholder tables (plain
 * JSON in src/main/tables, a few rows each) are encrypted with this stand-in's own key, and the
 * start command and the tests hand the same key to the game with SaveProfile.setDataKey(KEY)
 * after AndroidLauncher is created and before the surface comes (GameApp.create runs then).
 *
 * Build step (pom.xml, process-classes): standin.DataTables IN_DIR OUT_DIR encrypts each
 * IN_DIR/data/*.json with the project's own DesCodec.encryptHex into OUT_DIR/data/, which aapt
 * packs into the assets beside src/main/assets.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.bounds.DesCodec;

public class DataTables {
    /** The stand-in data key (DES takes the first 8 bytes of the key's UTF-8). */
    public static final String KEY = "standin-tables";

    public static void main(String[] args) throws IOException {
        File in = new File(args[0], "data");
        File out = new File(args[1], "data");
        out.mkdirs();
        File[] tables = in.listFiles((dir, name) -> name.endsWith(".json"));
        if (tables == null || tables.length == 0) {
            throw new IOException("no tables in " + in);
        }
        for (File table : tables) {
            String plain = new String(Files.readAllBytes(table.toPath()), StandardCharsets.UTF_8);
            Files.write(new File(out, table.getName()).toPath(),
                    DesCodec.encryptHex(plain, KEY).getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("encrypted " + tables.length + " tables into " + out);
    }
}

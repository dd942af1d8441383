package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the game's resources: numbered ones are stored under their number at the jar's root.
 */
public final class Resources {

    public static byte[] load(int id) {
        // Resource 42 is read from "/42".
        return load("/" + id);
    }

    // Returns null where there is no such resource or it can't be read; an empty name names none.
    public static byte[] load(String name) {
        InputStream in = name.length() == 0 ? null : Resources.class.getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
        } catch (IOException e) {
            // Data already read is dropped; the caller gets null, as for a missing resource.
            return null;
        }
        return out.toByteArray();
    }
}

/*
 * Build helper run as java UnpackAars.java AAR_DIR CLASSES_OUT. It opens each .aar in the first
 * directory as a zip and reads its inner classes.jar as a nested zip stream. Every file entry
 * outside META-INF is then written under the output directory at the same relative path it had in
 * the jar.
 */
import java.io.InputStream;
import java.nio.file.*;
import java.util.zip.*;

/**
 * java UnpackAars.java AAR_DIR CLASSES_OUT
 * Copies the classes of every AAR's classes.jar in AAR_DIR into CLASSES_OUT.
 * Needed because maven-dependency-plugin cannot unpack .aar files ("No such archiver: 'aar'").
 */
public class UnpackAars {
  public static void main(String[] args) throws Exception {
    Path out = Paths.get(args[1]);
    try (DirectoryStream<Path> aars = Files.newDirectoryStream(Paths.get(args[0]), "*.aar")) {
      for (Path aar : aars) {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
          // An AAR with no classes.jar entry is skipped without error.
          ZipEntry classesJar = zip.getEntry("classes.jar");
          if (classesJar != null) {
            try (ZipInputStream in = new ZipInputStream(zip.getInputStream(classesJar))) {
              for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (!e.isDirectory() && !e.getName().startsWith("META-INF/")) copy(in, out, e.getName());
              }
            }
          }
        }
      }
    }
  }

  private static void copy(InputStream in, Path root, String name) throws Exception {
    Path target = root.resolve(name);
    Files.createDirectories(target.getParent());
    // The copy reads only to the end of the current zip entry. REPLACE_EXISTING lets a later AAR
    // overwrite a class of the same name that an earlier one wrote.
    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
  }
}

import java.io.InputStream;
import java.nio.file.*;
import java.util.Collections;
import java.util.zip.*;

/**
 * java UnpackAars.java AAR_DIR CLASSES_OUT [RES_OUT]
 * Copies the classes of every AAR's classes.jar in AAR_DIR into CLASSES_OUT (unless it is "-")
 * and, if RES_OUT is given, each AAR's res/ tree into RES_OUT/NAME/res (NAME = file name less .aar).
 * Needed because maven-dependency-plugin cannot unpack .aar files ("No such archiver: 'aar'").
 */
public class UnpackAars {
  public static void main(String[] args) throws Exception {
    Path out = args[1].equals("-") ? null : Paths.get(args[1]);
    Path resOut = args.length > 2 ? Paths.get(args[2]) : null;
    try (DirectoryStream<Path> aars = Files.newDirectoryStream(Paths.get(args[0]), "*.aar")) {
      for (Path aar : aars) {
        try (ZipFile zip = new ZipFile(aar.toFile())) {
          ZipEntry classesJar = zip.getEntry("classes.jar");
          if (classesJar != null && out != null) {
            try (ZipInputStream in = new ZipInputStream(zip.getInputStream(classesJar))) {
              for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (!e.isDirectory() && !e.getName().startsWith("META-INF/")) copy(in, out, e.getName());
              }
            }
          }
          if (resOut == null) continue;
          Path dir = resOut.resolve(aar.getFileName().toString().replaceFirst("\\.aar$", ""));
          for (ZipEntry e : Collections.list(zip.entries())) {
            if (e.isDirectory() || !e.getName().startsWith("res/")) continue;
            try (InputStream in = zip.getInputStream(e)) {
              copy(in, dir, e.getName());
            }
          }
        }
      }
    }
  }

  private static void copy(InputStream in, Path root, String name) throws Exception {
    Path target = root.resolve(name).normalize();
    if (!target.startsWith(root.normalize())) throw new IllegalStateException("bad entry " + name);
    Files.createDirectories(target.getParent());
    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
  }
}

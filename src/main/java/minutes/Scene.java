/*
 * Collects camera-relative geometry for one frame and writes it to a vertex consumer: triangles
 * baked with flat or per-vertex colors, plus axis-aligned boxes. Every stored coordinate is
 * shifted by (dx, dy, dz). When callers pass the negated camera position, the camera sits at the
 * origin, and the winding, rim-light and box-facing tests rely on that. Helpers such as bone and
 * oval break shapes into tri calls. portalDepth and throat then rewrite stored vertices or shades,
 * and render emits everything last. material must be called before smooth for textured faces,
 * since it fixes the UV origin and scale.
 */
package minutes;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;

import net.minecraft.world.phys.Vec3;

final class Scene {
  final double dx, dy, dz;
  /**
   * Box corners, six floats per box: the shifted first corner, then the shifted opposite corner;
   * 192 floats hold the 32 boxes that colors starts with.
   */
  private float[] data = new float[192];
  private int[] colors = new int[32];
  /**
   * Number of boxes stored through add; it indexes data in steps of six and colors in steps of
   * one.
   */
  int count;
  private float[] xyz, uv;
  private int[] shades;
  /**
   * Starts with room for 8192 triangles.
   */
  Scene(double dx, double dy, double dz) { this(dx, dy, dz, 8192); }

  /**
   * faceLimit is only the starting capacity; smooth doubles the arrays when they fill.
   */
  Scene(double dx, double dy, double dz, int faceLimit) {
    this.dx = dx; this.dy = dy; this.dz = dz;
    // Per triangle there are nine coordinates, three vertex colors and six texture coordinates, so
    // the three arrays stay in step with faces.
    xyz = new float[9 * faceLimit];
    shades = new int[3 * faceLimit];
    uv = new float[6 * faceLimit];
  }

  public void add(double x, double y, double z, double dx, double dy, double dz, int argb) {
    // When full, both arrays double together; data is resized to count * 12, which is twice count
    // boxes of six floats.
    if (count == colors.length) { colors = Arrays.copyOf(colors, count * 2); data = Arrays.copyOf(data, count * 12); }
    int i = count * 6;
    data[i] = (float) (this.dx + x);
    data[i + 1] = (float) (this.dy + y);
    data[i + 2] = (float) (this.dz + z);
    data[i + 3] = (float) (this.dx + x + dx);
    data[i + 4] = (float) (this.dy + y + dy);
    data[i + 5] = (float) (this.dz + z + dz);
    colors[count++] = argb;
  }

  /**
   * Scales each channel of c by p percent and forces full alpha; for 0x00C86432 at 50 the channels
   * become 100, 50 and 25, giving 0xFF643219.
   */
  static int tint(int c, int p) {
    return 0xff000000 | ((c >> 16 & 255) * p / 100) << 16 | ((c >> 8 & 255) * p / 100) << 8 | (c & 255) * p / 100;
  }

  private Vec3 origin = Vec3.ZERO;
  private double texScale;
  /**
   * Number of triangles stored; smooth increments it, and portalDepth, throat and render read up
   * to it.
   */
  int faces;

  /**
   * Stores the origin already shifted by the scene offset, because smooth compares it against
   * shifted vertex positions.
   */
  void material(Vec3 origin, double texScale) { this.origin = origin.add(dx, dy, dz); this.texScale = texScale; }

  /**
   * Multiplies each channel by lit and adds a highlight of specular times 20, 13 and 19 for red,
   * green and blue, clamping at 255; the result is always opaque, so callers can pass colors
   * without an alpha byte.
   */
  static int lit(int c, double lit, double specular) {
    int r = (int) ((c >> 16 & 255) * lit + specular * 20), g = (int) ((c >> 8 & 255) * lit + specular * 13), b = (int) ((c & 255) * lit + specular * 19);
    return 0xff000000 | Math.min(255, r) << 16 | Math.min(255, g) << 8 | Math.min(255, b);
  }

  /**
   * Flat-shaded triangle: a topC of zero selects the single lit color path in smooth.
   */
  void tri(Vec3 A, Vec3 B, Vec3 C, int argb) { smooth(A, B, C, argb, 0, 0); }

  void smooth(Vec3 A, Vec3 B, Vec3 C, int argb, int topC, int sideC) {
    double ux = B.x - A.x, uy = B.y - A.y, uz = B.z - A.z, vx = C.x - A.x, vy = C.y - A.y, vz = C.z - A.z;
    double nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx, len2 = nx * nx + ny * ny + nz * nz;
    // Degenerate triangles, whose edge cross product is almost zero, are dropped without counting
    // a face.
    if (len2 < 1e-15) return;
    double ax = A.x + dx, ay = A.y + dy, az = A.z + dz;
    // With the camera at the origin, a positive dot product of the raw normal and a vertex means
    // the normal points away from the camera.
    double d = nx * ax + ny * ay + nz * az;
    // orient the normal and winding towards the camera
    double s = (d > 0 ? -1 : 1) / Math.sqrt(len2);
    nx *= s; ny *= s; nz *= s;
    if (d > 0) {
      Vec3 tmp = B;
      B = C;
      C = tmp;
    }
    // rim is 1 minus the absolute cosine between the unit normal and the line of sight to A: 0 for
    // a face seen head on, near 1 at a grazing angle; the small constant keeps the length positive
    // when A is at the camera.
    double len = Math.sqrt(0.0001 + ax * ax + ay * ay + az * az);
    double rim = 1 - Math.min(1, Math.abs(d * s) / len);
    // Light is a fixed ambient of 0.53 plus terms for facing up, facing the fixed direction (lx,
    // ly, lz) and facing along z.
    double lx = -0.49, ly = 0.79, lz = 0.35, light = 0.53 + 0.33 * Math.max(0, ny) + 0.34 * Math.max(0, nx * lx + ny * ly + nz * lz) + 0.16 * Math.abs(nz);
    // Colors with a very bright red or green channel are kept at a light of at least 0.93, so they
    // barely darken.
    if ((argb >> 16 & 255) > 226 || (argb >> 8 & 255) > 220) light = Math.max(0.93, light);
    // Grows all three arrays together; the check uses shades because it holds exactly three ints
    // per face.
    if (faces * 3 == shades.length) { xyz = Arrays.copyOf(xyz, xyz.length * 2); shades = Arrays.copyOf(shades, shades.length * 2); uv = Arrays.copyOf(uv, uv.length * 2); }
    int k = 9 * faces;
    xyz[k++] = (float) ax; xyz[k++] = (float) ay; xyz[k++] = (float) az;
    xyz[k++] = (float) (B.x + dx); xyz[k++] = (float) (B.y + dy); xyz[k++] = (float) (B.z + dz);
    xyz[k++] = (float) (C.x + dx); xyz[k++] = (float) (C.y + dy); xyz[k] = (float) (C.z + dz);
    // Texture coordinates are only written when material set a non-zero scale.
    if (texScale != 0) {
      // Planar projection chosen by the dominant normal axis: top-facing faces map x and z, faces
      // turned mostly along x map z and y, and the rest map x and y, each centred at 0.5.
      boolean side = Math.abs(nx) > Math.abs(nz), top = Math.abs(ny) > Math.max(Math.abs(nx), Math.abs(nz));
      for (int i = 0; i < 3; i++) {
        int j = 9 * faces + 3 * i; double x = xyz[j] - origin.x, y = xyz[j + 1] - origin.y, z = xyz[j + 2] - origin.z;
        uv[faces * 6 + i * 2] = (float) (0.5 + (side && !top ? z : x) * texScale); uv[faces * 6 + i * 2 + 1] = (float) (0.5 + (top ? z : y) * texScale);
      }
      // Flat faces get a sharp highlight raised to the 18th power, so only normals close to the
      // fixed direction contribute noticeably.
      double sheen = topC == 0 ? Math.pow(Math.max(0, ny * 0.61 - nx * 0.33 + Math.abs(nz) * 0.74), 18.0) : 0;
      light = light * 1.13 + sheen * 0.38;
      rim += sheen * 0.8;
    }
    int off = faces++ * 3;
    // Flat path: one lit color for all three vertices, with the squared rim value as the
    // highlight.
    if (topC == 0) { int v = lit(argb, light, rim * rim); shades[off] = shades[off + 1] = shades[off + 2] = v; }
    else {
      // Gradient path: A keeps argb, and because B and C may have been swapped, the original B
      // always gets topC and the original C gets sideC.
      shades[off] = argb;
      shades[off + 1] = d > 0 ? sideC : topC;
      shades[off + 2] = d > 0 ? topC : sideC;
    }
  }

  // compress vertices lying deeper than the mouth plane towards it
  void portalDepth(Vec3 mouth, Vec3 forward) {
    // R is the horizontal distance of the mouth ahead of the camera along -forward, never less
    // than 0.45.
    double R = Math.max(0.45, -(mouth.x + dx) * forward.x - (mouth.z + dz) * forward.z);
    for (int i = 0; i < faces * 9; i += 3) {
      double depth = -(xyz[i] * forward.x + xyz[i + 2] * forward.z);
      if (depth <= R) continue;
      // Excess depth e = depth - R becomes e / (1 + 0.93e), which stays below about 1.08; for R =
      // 1 and depth = 3, pulled is about 1.70 and all three coordinates are scaled by about 0.57,
      // moving the vertex along its line to the origin.
      double pulled = R + (depth - R) / (1 + (depth - R) * 0.93), s = pulled / depth;
      xyz[i] *= s; xyz[i + 1] *= s; xyz[i + 2] *= s;
    }
  }

  // darken vertices inside the throat and add a glowing rim near the mouth
  void throat(int from, Vec3 mouth, Vec3 forward) {
    double mx = mouth.x + dx, my = mouth.y + dy, mz = mouth.z + dz;
    // from is a face index, so the loop starts at vertex from * 3 and earlier faces are untouched.
    for (int i = from * 3; i < faces * 3; i++) {
      double x = xyz[i * 3] - mx, y = xyz[i * 3 + 1] - my, z = xyz[i * 3 + 2] - mz;
      // g falls from 1 on the mouth's vertical axis to 0 at a distance of 2.48; its cube raises
      // the measured depth of nearby vertices by up to 2.65.
      double side = x * forward.z - z * forward.x, g = Math.max(0, 1 - Math.sqrt(side * side + y * y) / 2.48);
      double depth = x * forward.x + z * forward.z + 2.65 * g * g * g;
      // Vertices whose adjusted depth exceeds 0.91 keep their color.
      if (depth > 0.91) continue;
      // First blend towards a near-black color, weighted by depth + 0.14 clamped to 0..1.
      int fill = Vortex.blend(0x100712, shades[i], Math.min(1, Math.max(0, depth + 0.14)));
      // Glow weight peaks at depth 0.12 and reaches zero 0.45 away on either side; it is squared
      // and scaled by 0.95 before blending towards orange.
      g = Math.max(0, 1 - Math.abs(depth - 0.12) / 0.45);
      shades[i] = 0xff000000 | Vortex.blend(fill, 0xff6631, g * g * 0.95);
    }
  }

  void bone(Vec3 a, Vec3 b, double ra, double rb, int argb) {
    Vec3 f = b.subtract(a).normalize();
    // The helper axis switches to x when f is nearly vertical, so the cross product does not
    // vanish.
    Vec3 side = f.cross(Math.abs(f.y) > 0.9 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).normalize(), up = f.cross(side);
    Vec3 pa = a.add(side.scale(ra)), pb = b.add(side.scale(rb));
    // Eight steps of 45 degrees; the eighth lands back on side, closing the tube.
    for (int i = 1; i <= 8; i++) {
      Vec3 ring = side.scale(Math.cos(i * Math.PI / 4)).add(up.scale(Math.sin(i * Math.PI / 4)));
      Vec3 na = a.add(ring.scale(ra)), nb = b.add(ring.scale(rb));
      tri(pa, pb, nb, argb);
      tri(pa, nb, na, argb);
      // End caps are fans to the axis points and are skipped for a zero radius, where they would
      // be degenerate.
      if (ra > 0) tri(a, pa, na, argb);
      if (rb > 0) tri(b, pb, nb, argb);
      pa = na;
      pb = nb;
    }
  }

  void oval(Vec3 c, double rx, double ry, double rz, int argb) {
    Vec3[] low = new Vec3[8], high = new Vec3[8];
    Arrays.fill(low, c.add(0, -ry, 0));
    for (int s = 1; s <= 4; s++) {
      // Latitudes are -45, 0, 45 and 90 degrees; at 90 every point of high is the top pole.
      double p = (s - 2) * Math.PI / 4;
      for (int i = 0; i < 8; i++) high[i] = c.add(rx * Math.cos(p) * Math.cos(i * Math.PI / 4), ry * Math.sin(p), rz * Math.cos(p) * Math.sin(i * Math.PI / 4));
      for (int i = 0; i < 8; i++) {
        int j = (i + 1) % 8;
        // In the first band low is the bottom pole repeated, and in the last band high is the top
        // pole repeated, so one triangle of each pair there is degenerate and smooth drops it.
        tri(low[i], low[j], high[j], argb);
        tri(low[i], high[j], high[i], argb);
      }
      // The ring just built becomes the lower ring of the next band.
      Vec3[] tmp = high;
      high = low;
      low = tmp;
    }
  }

  void render(PoseStack.Pose pose, VertexConsumer out) {
    // Each triangle is sent as four vertices with the third repeated, so it can be drawn as a
    // quad; shades is indexed per vertex, as k / 3.
    for (int i = 0; i < faces; i++) for (int j = 0; j < 4; j++) {
      int k = 9 * i + 3 * Math.min(2, j), k2 = 6 * i + 2 * Math.min(2, j);
      // Every vertex gets the same light value and an upward normal, so visible shading comes only
      // from the baked colors.
      out.addVertex(pose, xyz[k], xyz[k + 1], xyz[k + 2]).setColor(shades[k / 3]).setUv(uv[k2], uv[k2 + 1]).setLight(15728880).setNormal(0, 1, 0);
    }
    // Boxes are emitted after all triangles.
    for (int n = 0; n < count; n++) {
      int i = n * 6, c = colors[n];
      // These locals dx, dy, dz are the box's second corner and hide the offset fields.
      float x = data[i], y = data[i + 1], z = data[i + 2], dx = data[i + 3], dy = data[i + 4], dz = data[i + 5];
      // With the camera at the origin, the first x face is drawn when x > 0 and the second when dx
      // < 0; x faces are tinted to 65 or 78 percent, y faces to 50 or 100, and z faces to 81 or
      // 91.
      if (x > 0 || dx < 0) { float p = x > 0 ? x : dx; float a = x > 0 ? z : dz, b = x > 0 ? dz : z; int s = tint(c, x > 0 ? 65 : 78); out.addVertex(pose, p, y, a).setColor(s).setUv(0.5f, 0.5f).setLight(15728880).setNormal(0, 1, 0); out.addVertex(pose, p, y, b).setColor(s).setUv(0.5f, 0.5f).setLight(15728880).setNormal(0, 1, 0); out.addVertex(pose, p, dy, b).setColor(s).setUv(0.5f, 0.5f).setLight(15728880).setNormal(0, 1, 0); out.addVertex(pose, p, dy, a).setColor(s).setUv(0.5f, 0.5f).setLight(15728880).setNormal(0, 1, 0); }
      if (y > 0 || dy < 0) { float p = y > 0 ? y : dy; float a = y > 0 ? z : dz, b = y > 0 ? dz : z; int s = tint(c, y > 0 ? 50 : 100); out.addVertex(pose, x, p, a).setColor(s).setUv(0.5f, 0.5f).setLight(15728880).setNormal(0, 1, 0); out.addVertex(pose, dx, p, a).setColor(s).setUv(0.5f, 0.5f).setLight(15728880).setNormal(0, 1, 0); out.addVertex(pose, dx, p, b).setColor(s).setUv(0.5f, 0.5f).setLight(15728880).setNormal(0, 1, 0); out.addVertex(pose, x, p, b).setColor(s).setUv(0.5f, 0.5f).setLight(15728880).setNormal(0, 1, 0); }
      if (z > 0 || dz < 0) { float p = z > 0 ? z : dz; float a = z > 0 ? dx : x, b = z > 0 ? x : dx; int s = tint(c, z > 0 ? 81 : 91); out.addVertex(pose, a, y, p).setColor(s).setUv(0.5f, 0.5f).setLight(15728880).setNormal(0, 1, 0); out.addVertex(pose, b, y, p).setColor(s).setUv(0.5f, 0.5f).setLight(15728880).setNormal(0, 1, 0); out.addVertex(pose, b, dy, p).setColor(s).setUv(0.5f, 0.5f).setLight(15728880).setNormal(0, 1, 0); out.addVertex(pose, a, dy, p).setColor(s).setUv(0.5f, 0.5f).setLight(15728880).setNormal(0, 1, 0); }
    }
  }
}

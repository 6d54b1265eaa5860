/* Stand-in for Minecraft's Identifier: a namespace and a path, printed as namespace:path. */
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    public static Identifier fromNamespaceAndPath(String namespace, String path) { return new Identifier(namespace, path); }
    public static Identifier withDefaultNamespace(String path) { return new Identifier("minecraft", path); }
    /** Whether the resource at assets/namespace/prefix+path+suffix is found, as the game's resource manager would; the game's own are taken as present. */
    public boolean exists(String prefix, String suffix) { return namespace.equals("minecraft") || Identifier.class.getClassLoader().getResource("assets/" + namespace + "/" + prefix + path + suffix) != null; }
    @Override public String toString() { return namespace + ":" + path; }
}

/*
 * Stand-in for the part of Fabric Loader that applies the mod's mixins. Run once per build after
 * compiling (process-classes: java -Dmixin.service=host.Weaver -classpath <classpath> host.Weaver
 * <classes dir>), it drives the real Mixin library over the build output: it serves class bytes
 * from that directory, loads the mod's config fiveminutes.mixins.json for the client side, passes
 * every class outside minutes/mixin through the transformer and writes back the ones that changed,
 * so later runs (tests, the start) load woven classes with no agent or class loader of their own.
 * Classes already woven by an earlier build carry @MixinMerged and are skipped. Any warning or
 * error Mixin reports, and any mixin of the config found merged into no class, is printed and
 * makes the process exit with 1, failing the build. The class is also the Mixin service (chosen by
 * -Dmixin.service), and its Properties the global property store (META-INF/services).
 */
package host;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;
import org.spongepowered.asm.service.*;
import org.spongepowered.asm.util.IConsumer;

public final class Weaver extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {

    private static final String CONFIG = "fiveminutes.mixins.json", MERGED = Type.getDescriptor(MixinMerged.class);
    private static final ClassLoader LOADER = Weaver.class.getClassLoader();

    private static Path out;
    private static IMixinTransformerFactory factory;
    private static IConsumer<Phase> phases;
    private static int problems;

    public static void main(final String[] args) throws IOException {
        out = Path.of(args[0]).toAbsolutePath();
        System.getProperties().putIfAbsent("mixin.service", Weaver.class.getName());
        MixinBootstrap.init();
        phases.accept(Phase.DEFAULT);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Mixins.addConfiguration(CONFIG);
        final IMixinTransformer transformer = factory.createTransformer();
        final Set<String> applied = new TreeSet<>();
        final List<Path> files;
        try (Stream<Path> walk = Files.walk(out)) {
            files = walk.filter(p -> p.toString().endsWith(".class")).sorted().toList();
        }
        int woven = 0, skipped = 0;
        for (final Path file : files) {
            final String path = out.relativize(file).toString().replace('\\', '/');
            final String name = path.substring(0, path.length() - 6).replace('/', '.');
            if (path.startsWith("minutes/mixin/")) continue;
            final byte[] bytes = Files.readAllBytes(file);
            final Set<String> merged = merged(bytes);
            if (!merged.isEmpty()) { applied.addAll(merged); skipped++; continue; }
            try {
                final byte[] result = transformer.transformClassBytes(name, name, bytes);
                if (result == null || Arrays.equals(result, bytes)) continue;
                Files.write(file, result);
                applied.addAll(merged(result));
                woven++;
            } catch (final Throwable t) {
                report(Level.ERROR, "weaving " + name + " failed: " + t + (t.getCause() != null ? ", caused by " + t.getCause() : ""));
            }
        }
        for (final String mixin : listed()) {
            if (!applied.contains(mixin)) report(Level.ERROR, mixin + " is merged into no class");
        }
        System.out.printf("[weaver] %d classes woven, %d already woven, mixins in place: %s%n", woven, skipped, applied);
        if (problems > 0) {
            System.err.printf("[weaver] %d problem(s), failing%n", problems);
            System.exit(1);
        }
    }

    /// Names of the mixins merged into a class, from the @MixinMerged annotations on its members.
    private static Set<String> merged(final byte[] bytes) {
        final ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
        final Set<String> names = new TreeSet<>();
        Stream.concat(node.methods.stream().map(m -> m.visibleAnnotations), node.fields.stream().map(f -> f.visibleAnnotations))
                .filter(Objects::nonNull).flatMap(List::stream).filter(a -> a.desc.equals(MERGED))
                .forEach(a -> names.add((String) a.values.get(a.values.indexOf("mixin") + 1)));
        return names;
    }

    /// Fully qualified names of the mixins the config lists, common and client side.
    private static List<String> listed() throws IOException {
        final String json = Files.readString(out.resolve(CONFIG));
        final Matcher pkg = Pattern.compile("\"package\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        final String prefix = pkg.find() ? pkg.group(1) + "." : "";
        final List<String> names = new ArrayList<>();
        for (final Matcher list = Pattern.compile("\"(?:mixins|client)\"\\s*:\\s*\\[([^\\]]*)]").matcher(json); list.find(); ) {
            for (final Matcher item = Pattern.compile("\"([^\"]+)\"").matcher(list.group(1)); item.find(); ) names.add(prefix + item.group(1));
        }
        if (names.isEmpty()) report(Level.ERROR, CONFIG + " lists no client mixins");
        return names;
    }

    private static void report(final Level level, final String message) {
        System.err.println("[weaver] " + level + ": " + message);
        problems++;
    }

    // Mixin service: everything comes from the build output, then from this process's class path.

    @Override public String getName() { return "Weaver"; }
    @Override public boolean isValid() { return true; }
    @Override public void offer(final IMixinInternal internal) { if (internal instanceof IMixinTransformerFactory f) factory = f; super.offer(internal); }
    @SuppressWarnings("deprecation") @Override public void wire(final Phase phase, final IConsumer<Phase> consumer) { phases = consumer; super.wire(phase, consumer); }
    @Override public IClassProvider getClassProvider() { return this; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
    @Override public ITransformerProvider getTransformerProvider() { return null; }
    @Override public IClassTracker getClassTracker() { return null; }
    @Override public IMixinAuditTrail getAuditTrail() { return null; }
    @Override public Collection<String> getPlatformAgents() { return List.of(); }
    @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
    @Override public InputStream getResourceAsStream(final String name) {
        try {
            return Files.isRegularFile(out.resolve(name)) ? Files.newInputStream(out.resolve(name)) : LOADER.getResourceAsStream(name);
        } catch (final IOException e) {
            return null;
        }
    }
    @Override protected ILogger createLogger(final String name) {
        return new LoggerAdapterAbstract(name) {
            @Override public String getType() { return "Weaver"; }
            @Override public void catching(final Level level, final Throwable t) { log(level, t.toString(), t); }
            @Override public void log(final Level level, final String message, final Object... params) {
                final FormattedMessage m = new FormattedMessage(message, params); log(level, m.getMessage(), m.getThrowable());
            }
            @Override public void log(final Level level, final String message, final Throwable t) {
                if (level.compareTo(Level.WARN) > 0) return;
                report(level, message + (t == null || message.contains(String.valueOf(t.getMessage())) ? "" : ": " + t));
            }
            @Override public <T extends Throwable> T throwing(final T t) { return t; }
        };
    }

    @SuppressWarnings("deprecation") @Override public URL[] getClassPath() { return new URL[0]; }
    @Override public Class<?> findClass(final String name) throws ClassNotFoundException { return findClass(name, true); }
    @Override public Class<?> findClass(final String name, final boolean init) throws ClassNotFoundException { return Class.forName(name, init, LOADER); }
    @Override public Class<?> findAgentClass(final String name, final boolean init) throws ClassNotFoundException { return findClass(name, init); }

    @Override public ClassNode getClassNode(final String name) throws ClassNotFoundException, IOException { return getClassNode(name, true); }
    @Override public ClassNode getClassNode(final String name, final boolean transform) throws ClassNotFoundException, IOException { return getClassNode(name, transform, 0); }
    @Override public ClassNode getClassNode(final String name, final boolean transform, final int flags) throws ClassNotFoundException, IOException {
        try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(name);
            final ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, flags);
            return node;
        }
    }

    /// Global properties Mixin keeps between its parts, in a map (no launcher supplies them here).
    public static final class Properties implements IGlobalPropertyService {
        private record Key(String name) implements IPropertyKey {}
        private final Map<IPropertyKey, Object> values = new HashMap<>();

        @Override public IPropertyKey resolveKey(final String name) { return new Key(name); }
        @SuppressWarnings("unchecked") @Override public <T> T getProperty(final IPropertyKey key) { return (T) values.get(key); }
        @Override public void setProperty(final IPropertyKey key, final Object value) { values.put(key, value); }
        @SuppressWarnings("unchecked") @Override public <T> T getProperty(final IPropertyKey key, final T fallback) { return (T) values.getOrDefault(key, fallback); }
        @Override public String getPropertyString(final IPropertyKey key, final String fallback) { return Objects.toString(values.get(key), fallback); }
    }
}

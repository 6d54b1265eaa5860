/*
 * The start: a stand-in for the host, doing the part of Fabric Loader and the game client that this
 * mod needs and no more. It loads the mod as Fabric Loader would, from the client entrypoint named in
 * fabric.mod.json; it runs the client, firing the end-of-tick event each tick and, each frame,
 * placing the camera, drawing the HUD elements or the open screen and firing the level-render event;
 * and it feeds it a player's actions, one per line, from the file named on the command line (or
 * standard input). Each action is a method that tests call too. It prints what a player would see
 * and hear: each frame's text, the open screen, the sounds played and the world geometry submitted
 * per texture. The game's server is a stand-in in MultiPlayerGameMode.
 */
package host;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundDamageEventPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.glfw.GLFW;

public final class Client {
    /** What one frame showed: the open screen, its text, its items and faces, the geometry per texture and the items drawn in the world. */
    public record Frame(String screen, List<String> text, List<String> icons, Map<String, Integer> geometry, List<String> worldItems) {}

    public final Minecraft mc = new Minecraft();
    public final Camera camera = new Camera();
    public final UUID self = new UUID(0, 1);
    private final PrintStream out;
    /** Sections re-rendered by frames, with the water colour they were built with. */
    public final Map<Long, Integer> water = new TreeMap<>();
    private int mouseX, mouseY, sounds;

    public Client(PrintStream out) {
        this.out = out;
        ClientTickEvents.END_CLIENT_TICK.listeners.clear(); LevelRenderEvents.COLLECT_SUBMITS.listeners.clear(); HudElementRegistry.ELEMENTS.clear(); KeyMappingHelper.KEYS.clear();
        try (Reader in = new InputStreamReader(Client.class.getClassLoader().getResourceAsStream("fabric.mod.json"))) {
            for (var entry : new JsonParser().parse(in).getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray("client"))
                ((ClientModInitializer) Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
        } catch (Exception e) { throw new IllegalStateException("The mod did not load", e); }
        level();
    }

    /** Joins a new flat level, standing at its origin. */
    public void level() { var player = new LocalPlayer(self); player.setPos(new Vec3(.5, 64, .5)); var level = new ClientLevel(); level.addEntity(player); mc.setLevel(level, player); water.clear(); }
    /** A double chest: its LEFT half here, its RIGHT half a quarter turn clockwise of its facing. */
    public void chest(int x, int y, int z, Direction facing) {
        var state = Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, facing); var pos = new BlockPos(x, y, z);
        mc.level.setBlock(pos, state.setValue(ChestBlock.TYPE, ChestType.LEFT)); mc.level.setBlock(pos.relative(facing.getClockWise()), state.setValue(ChestBlock.TYPE, ChestType.RIGHT));
    }
    public void place(int x, int y, int z, String block) { mc.level.setBlock(new BlockPos(x, y, z), Blocks.BY_NAME.get(block).defaultBlockState()); }
    public void move(double x, double y, double z) { mc.player.moveTo(new Vec3(x, y, z)); }
    public void look(float yaw, float pitch) { mc.player.turn(yaw, pitch); }
    /** Puts the crosshair on a block, or on nothing. */
    public void aim(BlockPos pos) { mc.hitResult = pos == null ? null : new BlockHitResult(Vec3.atCenterOf(pos), pos, HitResult.Type.BLOCK); }
    /** A key press goes to the open screen, or else clicks the key mappings bound to it. */
    public void press(int code) { var screen = mc.gui.screen(); if (screen != null) screen.keyPressed(new KeyEvent(code)); else KeyMappingHelper.KEYS.stream().filter(k -> k.key() == code).forEach(KeyMapping::click); }
    public void key() { press(KeyMappingHelper.KEYS.getFirst().key()); }
    public void escape() { press(GLFW.GLFW_KEY_ESCAPE); }
    public void use(int x, int y, int z) { var pos = new BlockPos(x, y, z); mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), pos, HitResult.Type.BLOCK)); }
    public void give(int slot, String item, int count) { mc.player.getInventory().setItem(slot, stack(item, count)); }
    /** Puts a stack in a slot of the double chest that the position belongs to. */
    public void put(int x, int y, int z, int slot, String item, int count) { mc.level.chest(new BlockPos(x, y, z))[slot] = stack(item, count); }
    public void click(int x, int y) { mouseX = x; mouseY = y; mc.gui.screen().mouseClicked(new MouseButtonEvent(x, y, 0), false); }
    public void online(String name, UUID id, GameType mode) { mc.getConnection().players.add(new PlayerInfo(new GameProfile(id, name), new PlayerSkin(new PlayerSkin.Texture(Identifier.withDefaultNamespace("entity/player/wide/" + name.toLowerCase()))), mode)); }
    /** An enderman, or a player when a UUID is given; returns its entity id. */
    public int spawn(UUID player, double x, double y, double z) {
        var entity = new LivingEntity(player == null ? EntityTypes.ENDERMAN : EntityTypes.PLAYER, player == null ? UUID.randomUUID() : player);
        entity.setPos(new Vec3(x, y, z)); mc.level.addEntity(entity); return entity.getId();
    }
    /** The server's damage event for an entity, caused by the player or by something else. */
    public void damage(int entity, boolean byPlayer) { mc.getConnection().handleDamageEvent(new ClientboundDamageEventPacket(entity, byPlayer ? mc.player.getId() : -1)); }
    public void kill(int entity) { ((LivingEntity) mc.level.getEntity(entity)).health = 0; }
    public void die() { mc.player.health = 0; }

    /** Client ticks: the server's answers arrive, then the end-of-tick listeners run. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) { if (mc.gameMode != null) mc.gameMode.tick(); for (var listener : ClientTickEvents.END_CLIENT_TICK.listeners) listener.onEndTick(mc); }
        var log = mc.getSoundManager().log; if (log.size() > sounds) out.println("sounds: " + String.join(", ", log.subList(sounds, log.size()))); sounds = log.size();
    }

    public Frame frame() {
        float partial = mc.getDeltaTracker().partialTick;
        camera.alignWithEntity(partial);
        var g = new GuiGraphicsExtractor(mc.gui.width, mc.gui.height); var screen = mc.gui.screen();
        if (screen == null) for (var element : HudElementRegistry.ELEMENTS.values()) element.extractRenderState(g, mc.getDeltaTracker());
        else screen.extractRenderState(g, mouseX, mouseY, partial);
        var state = new LevelRenderState(); var cam = state.cameraRenderState; var collector = new SubmitNodeCollector(); var pose = new PoseStack();
        cam.pos = camera.position(); cam.yRot = camera.yRot(); cam.cullFrustum = new Frustum(cam.pos, Vec3.directionFromRotation(camera.xRot(), camera.yRot()));
        LevelRenderContext context = new LevelRenderContext() {
            public LevelRenderState levelState() { return state; }
            public SubmitNodeCollector submitNodeCollector() { return collector; }
            public PoseStack poseStack() { return pose; }
        };
        for (var listener : LevelRenderEvents.COLLECT_SUBMITS.listeners) listener.collectSubmits(context);
        if (pose.depth() != 1) throw new IllegalStateException("Pose stack not emptied");
        // Sections marked dirty are rebuilt: their water takes the colour the renderer reads for it.
        for (var e : mc.level.blocks.entrySet()) {
            var p = e.getKey(); long section = SectionPos.asLong(p.getX() >> 4, p.getY() >> 4, p.getZ() >> 4);
            if (e.getValue().is(Blocks.WATER) && mc.level.dirty.contains(section)) water.put(section, BiomeColors.getAverageWaterColor(mc.level, p));
        }
        mc.level.dirty.clear();
        var frame = new Frame(screen == null ? "none" : screen.getClass().getSimpleName(), g.texts, g.items, collector.vertices, collector.items);
        out.println("frame: screen " + frame.screen + ", text " + frame.text + (frame.icons.isEmpty() ? "" : ", icons " + frame.icons) + ", geometry " + frame.geometry + (frame.worldItems.isEmpty() ? "" : ", items " + frame.worldItems));
        return frame;
    }

    /** A count of 0 empties the slot. */
    public static ItemStack stack(String item, int count) { return count == 0 ? ItemStack.EMPTY : new ItemStack(BuiltInRegistries.ITEM.getOptional(Identifier.withDefaultNamespace(item)).orElseThrow(), count); }
    private static int i(String s) { return Integer.parseInt(s); }
    private static UUID id(String s) { return UUID.fromString(s); }

    /** Runs one action line; # starts a comment. */
    public void run(String line) {
        String[] a = line.replaceAll("#.*", "").trim().split("\\s+");
        switch (a[0]) {
            case "" -> {}
            case "level" -> level();
            case "chest" -> chest(i(a[1]), i(a[2]), i(a[3]), Direction.valueOf(a[4].toUpperCase()));
            case "place" -> place(i(a[1]), i(a[2]), i(a[3]), a[4]);
            case "move" -> move(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            case "look" -> look(Float.parseFloat(a[1]), Float.parseFloat(a[2]));
            case "aim" -> aim(a.length < 4 ? null : new BlockPos(i(a[1]), i(a[2]), i(a[3])));
            case "key" -> key();
            case "escape" -> escape();
            case "use" -> use(i(a[1]), i(a[2]), i(a[3]));
            case "give" -> give(i(a[1]), a[2], i(a[3]));
            case "put" -> put(i(a[1]), i(a[2]), i(a[3]), i(a[4]), a[5], i(a[6]));
            case "click" -> click(i(a[1]), i(a[2]));
            case "online" -> online(a[1], id(a[2]), a.length > 3 ? GameType.valueOf(a[3].toUpperCase()) : GameType.SURVIVAL);
            case "spawn" -> out.println("spawned entity " + (a[1].equals("enderman") ? spawn(null, Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]))
                : spawn(id(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]), Double.parseDouble(a[5]))));
            case "damage" -> damage(i(a[1]), a[2].equals("player"));
            case "kill" -> kill(i(a[1]));
            case "die" -> die();
            case "tick" -> tick(a.length > 1 ? i(a[1]) : 1);
            case "frame" -> frame();
            default -> throw new IllegalArgumentException("Unknown action: " + line);
        }
    }

    public static void main(String[] args) throws Exception {
        var client = new Client(System.out);
        try (var in = new BufferedReader(args.length > 0 ? new FileReader(args[0]) : new InputStreamReader(System.in))) {
            for (String line; (line = in.readLine()) != null; ) client.run(line);
        }
    }
}

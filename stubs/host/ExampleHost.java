// The example host (a stand-in, not Minecraft or its launcher): it loads the mod, runs a world with one player and the
// client, and plays one player action per line from a file or standard input, printing what happens.
package host;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.example.denis.chestorganiser.ChestOrganiser;
import org.example.denis.chestorganiser.ChestOrganiserClient;
import org.example.denis.chestorganiser.data.ChestConfigData;
import org.example.denis.chestorganiser.data.ChestConfigStorage;
import org.example.denis.chestorganiser.data.CustomCategoryStorage;
import org.example.denis.chestorganiser.data.InventoryFilterStorage;
import red.jackf.chesttracker.api.memory.MemoryBank;
import red.jackf.chesttracker.api.memory.MemoryBankAccess;
import red.jackf.chesttracker.api.providers.InteractionTracker;

public class ExampleHost {
    private static final String USAGE = "actions: chest X Y Z [X2 Y2 Z2] | give ITEM [COUNT] | tp X Y Z | use X Y Z [sneak]"
            + " | cmd TEXT | click X Y | press LABEL [N] | drag X1 Y1 X2 Y2 | scroll X Y AMOUNT | type TEXT | key CODE"
            + " | screen | shot FILE | show | restart";
    private static final List<Class<?>> MOD_CLASSES = List.of(ChestOrganiser.class, ChestOrganiserClient.class);
    private static boolean modsLoaded;

    private final Path worldDir;
    private final PrintStream out;
    public MinecraftServer server;
    public ServerPlayer player;
    public Minecraft client;
    private int mouseX;
    private int mouseY;
    private int chatShown;
    private Screen lastScreen;

    public ExampleHost(Path worldDir, boolean chestTracker, PrintStream out) throws Exception {
        this.worldDir = worldDir;
        this.out = out;
        ModList.get().setLoaded(chestTracker ? Set.of(ChestOrganiser.MODID, "chesttracker") : Set.of(ChestOrganiser.MODID));
        loadMods();
        start();
    }

    /** Constructs the client's @Mod classes with the mod bus and posts the registration events, once a process. */
    private static void loadMods() throws Exception {
        // Mod classes and registration events run only for the first host in a process; later
        // hosts, such as each test's new Game, reuse that registration, unlike a game launch.
        if (modsLoaded) {
            return;
        }
        modsLoaded = true;
        IEventBus modBus = BusBuilder.builder().build();
        for (Class<?> modClass : MOD_CLASSES) {
            Mod mod = modClass.getAnnotation(Mod.class);
            if (mod != null && Arrays.asList(mod.dist()).contains(Dist.CLIENT)) {
                modClass.getConstructor(IEventBus.class).newInstance(modBus);
            }
        }
        modBus.post(new RegisterEvent(BuiltInRegistries.MENU));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterMenuScreensEvent());
    }

    /** Starts the server on the world folder, joins the player (at 0 64 0 in a new world) and starts the client. */
    private void start() throws IOException {
        server = new MinecraftServer(worldDir);
        player = server.placeNewPlayer(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes()), "Dev", 0, 64, 0);
        client = new Minecraft(player);
        // A new empty bank on every start, restart included, so ChestTracker memories do not carry
        // over a restart here, unlike ChestTracker, which keeps them on disk.
        MemoryBankAccess.INSTANCE.setLoaded(ModList.get().isLoaded("chesttracker") ? new MemoryBank() : null);
        chatShown = 0;
        lastScreen = null;
    }

    /** After an action: the network delivers, one tick runs, one frame is drawn, and new chat and screens are told. */
    public void afterAction() {
        // The real game ticks and draws continuously; here each action is followed by exactly one
        // server tick and one frame, with packets delivered before and after the tick.
        PacketDistributor.flush();
        server.tick();
        PacketDistributor.flush();
        client.renderFrame(mouseX, mouseY);
        while (chatShown < client.chat.size()) {
            out.println("[chat] " + Font.strip(client.chat.get(chatShown++)));
        }
        if (client.screen != lastScreen) {
            lastScreen = client.screen;
            out.println(lastScreen == null ? "screen closed" : "screen opened: " + lastScreen.getClass().getSimpleName());
        }
    }

    public void chest(BlockPos pos, BlockPos other) {
        ServerLevel level = server.overworld();
        if (other == null) {
            level.setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState());
            out.println("placed a chest at " + str(pos));
            return;
        }
        for (Direction toOther : Direction.values()) {
            if (pos.relative(toOther).equals(other)) {
                Direction facing = toOther.getCounterClockWise();
                level.setBlockAndUpdate(pos, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, facing)
                        .setValue(ChestBlock.TYPE, ChestType.LEFT));
                level.setBlockAndUpdate(other, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, facing)
                        .setValue(ChestBlock.TYPE, ChestType.RIGHT));
                out.println("placed a double chest at " + str(pos) + " and " + str(other));
                return;
            }
        }
        out.println("the two halves of a double chest must be side by side on the same level");
    }

    public void give(String id, int count) {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        Item item = rl == null ? Items.AIR : BuiltInRegistries.ITEM.get(rl);
        if (item == Items.AIR) {
            out.println("unknown item " + id);
            return;
        }
        ItemStack stack = new ItemStack(item, count);
        player.getInventory().add(stack);
        // Items that don't fit are only reported, not dropped at the player's feet as the game's
        // give command does.
        out.println("gave " + (count - stack.getCount()) + " " + rl + (stack.isEmpty() ? "" : ", " + stack.getCount() + " did not fit"));
    }

    public void tp(double x, double y, double z) {
        player.setPos(x, y, z);
        out.println("player at " + x + " " + y + " " + z);
    }

    /** Right-clicks the block with an empty main hand (the first empty hotbar slot is selected), sneaking or not. */
    public void use(BlockPos pos, boolean sneak) {
        // Whatever the player held takes no part: the first empty hotbar slot is selected, slot 8
        // stays selected if none is empty, and a selection that is already empty is kept.
        for (int slot = 0; slot < 9 && !player.getMainHandItem().isEmpty(); slot++) {
            player.getInventory().selected = slot;
        }
        player.setShiftKeyDown(sneak);
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(
                new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos));
        player.setShiftKeyDown(false);
        // Only the NeoForge RightClickBlock event is posted; when no handler cancels it, a message
        // stands in for the vanilla chest screen.
        if (!event.isCanceled()) {
            out.println(server.overworld().getBlockState(pos).getBlock() instanceof ChestBlock
                    ? "the chest opens (the game's own chest screen, not part of this host)" : "nothing happens");
        }
    }

    public void command(String text) {
        try {
            server.getCommands().getDispatcher().execute(text, player.createCommandSourceStack());
        } catch (CommandSyntaxException e) {
            out.println(e.getMessage());
        }
    }

    public void click(int x, int y) {
        mouseX = x;
        mouseY = y;
        if (client.screen == null) {
            out.println("no screen is open");
            return;
        }
        client.screen.mouseClicked(x, y, 0);
        if (client.screen != null) {
            client.screen.mouseReleased(x, y, 0);
        }
    }

    /** Clicks the middle of the Nth widget (from 1) whose label, colour codes removed, contains the text. */
    public void press(String label, int n) {
        List<AbstractWidget> matches = client.screen == null ? List.of() : client.screen.children().stream()
                .filter(w -> Font.strip(w.getMessage().getString()).contains(label)).toList();
        if (matches.size() < n) {
            out.println("no widget " + n + " labelled \"" + label + "\"");
            return;
        }
        AbstractWidget widget = matches.get(n - 1);
        click(widget.getX() + widget.getWidth() / 2, widget.getY() + widget.getHeight() / 2);
    }

    public void drag(int x1, int y1, int x2, int y2) {
        if (client.screen == null) {
            out.println("no screen is open");
            return;
        }
        client.screen.mouseClicked(x1, y1, 0);
        int steps = Math.max(1, Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)) / 4);
        int lastX = x1, lastY = y1;
        for (int i = 1; i <= steps && client.screen != null; i++) {
            int x = x1 + (x2 - x1) * i / steps, y = y1 + (y2 - y1) * i / steps;
            client.screen.mouseDragged(x, y, 0, x - lastX, y - lastY);
            lastX = x;
            lastY = y;
        }
        if (client.screen != null) {
            client.screen.mouseReleased(x2, y2, 0);
        }
        mouseX = x2;
        mouseY = y2;
    }

    public void scroll(int x, int y, double amount) {
        mouseX = x;
        mouseY = y;
        if (client.screen != null) {
            client.screen.mouseScrolled(x, y, 0, amount);
        }
    }

    public void type(String text) {
        for (char c : text.toCharArray()) {
            if (client.screen != null) {
                client.screen.charTyped(c, 0);
            }
        }
    }

    public void key(int code) {
        if (client.screen != null) {
            client.screen.keyPressed(code, 0, 0);
        }
    }

    public void printScreen() {
        if (client.screen == null) {
            out.println("no screen is open");
            return;
        }
        out.println(client.screen.getClass().getSimpleName() + ", " + Minecraft.WIDTH + " x " + Minecraft.HEIGHT);
        for (AbstractWidget w : client.screen.children()) {
            out.println("  widget \"" + Font.strip(w.getMessage().getString()) + "\" " + w.getX() + " " + w.getY()
                    + " " + w.getWidth() + " " + w.getHeight() + (w.isFocused() ? " (focused)" : ""));
        }
        List<String> labels = client.screen.children().stream().map(w -> "text \"" + Font.strip(w.getMessage().getString()) + "\"").toList();
        client.lastFrame.drawn().stream().filter(line -> labels.stream().noneMatch(line::startsWith))
                .forEach(line -> out.println("  " + line));
    }

    public void show() {
        ServerLevel level = server.overworld();
        ChestConfigStorage configs = ChestConfigStorage.get(level);
        level.chests().forEach((pos, chest) -> {
            ChestConfigData config = configs.getConfig(pos);
            out.println("chest " + str(pos) + " (" + level.getBlockState(pos).getValue(ChestBlock.TYPE).name().toLowerCase()
                    + "): config " + (config == null ? "none" : config.save()));
            out.println("  contents " + chest.contents().stream().filter(s -> !s.isEmpty()).toList());
        });
        out.println("custom categories " + CustomCategoryStorage.get(level).getAllCategories());
        List<String> inventory = new ArrayList<>();
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            if (!player.getInventory().getItem(slot).isEmpty()) {
                inventory.add(slot + ": " + player.getInventory().getItem(slot));
            }
        }
        out.println("inventory " + inventory);
        out.println("filter " + InventoryFilterStorage.get(level).getFilteredItems(player.getUUID()));
        out.println(MemoryBankAccess.INSTANCE.getLoaded().map(bank -> "ChestTracker: last interaction "
                + InteractionTracker.INSTANCE.describeLastBlock() + ", memories " + bank.getMemories())
                .orElse("ChestTracker: not loaded"));
    }

    public void restart() throws Exception {
        client.setScreen(null);
        server.saveAll();
        start();
        out.println("saved the world and loaded it again");
    }

    /** Plays one line of the action language. */
    public void run(String line) throws Exception {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        out.println("> " + line);
        String[] a = line.split("\\s+");
        String rest = line.substring(a[0].length()).strip();
        try {
            switch (a[0]) {
                case "chest" -> chest(pos(a, 1), a.length >= 7 ? pos(a, 4) : null);
                case "give" -> give(a[1], a.length > 2 ? Integer.parseInt(a[2]) : 1);
                case "tp" -> tp(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
                case "use" -> use(pos(a, 1), a.length > 4 && a[4].equals("sneak"));
                case "cmd" -> command(rest);
                case "click" -> click(Integer.parseInt(a[1]), Integer.parseInt(a[2]));
                case "press" -> press(a.length > 2 && a[a.length - 1].matches("\\d+")
                        ? rest.substring(0, rest.lastIndexOf(' ')) : rest,
                        a.length > 2 && a[a.length - 1].matches("\\d+") ? Integer.parseInt(a[a.length - 1]) : 1);
                case "drag" -> drag(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
                case "scroll" -> scroll(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Double.parseDouble(a[3]));
                case "type" -> type(rest);
                case "key" -> key(Integer.parseInt(a[1]));
                case "screen" -> printScreen();
                case "shot" -> client.lastFrame.writePng(Path.of(a[1]));
                case "show" -> show();
                case "restart" -> restart();
                default -> out.println(USAGE);
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            out.println(USAGE);
        }
        if (!a[0].equals("screen") && !a[0].equals("shot") && !a[0].equals("show")) {
            afterAction();
        }
    }

    private static BlockPos pos(String[] a, int i) {
        return new BlockPos(Integer.parseInt(a[i]), Integer.parseInt(a[i + 1]), Integer.parseInt(a[i + 2]));
    }

    private static String str(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }

    /** Arguments: [--world DIR] [--chesttracker] [ACTION_FILE]; without a file the actions come from standard input. */
    public static void main(String[] args) throws Exception {
        Path world = Path.of("target", "world");
        boolean chestTracker = false;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--world" -> world = Path.of(args[++i]);
                case "--chesttracker" -> chestTracker = true;
                default -> in = Files.newBufferedReader(Path.of(args[i]));
            }
        }
        ExampleHost host = new ExampleHost(world, chestTracker, System.out);
        System.out.println("world " + world.toAbsolutePath() + ", player Dev at 0 64 0" + (chestTracker ? ", ChestTracker loaded" : ""));
        for (String line; (line = in.readLine()) != null; ) {
            host.run(line);
        }
        host.client.setScreen(null);
        host.server.saveAll();
    }
}

package org.example.denis.chestorganiser;

import host.ExampleHost;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.network.PacketDistributor;

import org.example.denis.chestorganiser.category.ItemCategory;
import org.example.denis.chestorganiser.data.ChestConfigData;
import org.example.denis.chestorganiser.data.ChestConfigStorage;
import org.example.denis.chestorganiser.data.CustomCategoryStorage;

/**
 * Plays the example host as the tests need it: every action is followed by afterAction.
 */
final class Game {

    final ExampleHost host;

    Game(Path dir, boolean chestTracker) throws Exception {
        host = new ExampleHost(dir, chestTracker, new PrintStream(OutputStream.nullOutputStream()));
    }

    static ResourceLocation id(String path) {
        return ResourceLocation.parse(path);
    }

    /** Closes the screen so no static screen reference outlives this game. */
    void end() {
        host.client.setScreen(null);
    }

    void chest(BlockPos pos) {
        host.chest(pos, null);
        host.afterAction();
    }

    void open(BlockPos pos) {
        host.use(pos, true);
        host.afterAction();
    }

    void send(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
        host.afterAction();
    }

    void command(String text) {
        host.command(text);
        host.afterAction();
    }

    void click(int x, int y) {
        host.click(x, y);
        host.afterAction();
    }

    /** Clicks the n-th widget (from 1) whose label, colour codes removed, is exactly the text. */
    void press(String label, int n) {
        AbstractWidget w = host.client.screen.children().stream()
                .filter(c -> label(c).equals(label)).toList().get(n - 1);
        click(w.getX() + w.getWidth() / 2, w.getY() + w.getHeight() / 2);
    }

    void press(String label) {
        press(label, 1);
    }

    /** Focuses the text box with that label and types into it. */
    void type(String box, String text) {
        press(box);
        host.type(text);
        host.afterAction();
    }

    List<String> labels() {
        return host.client.screen.children().stream().map(Game::label).toList();
    }

    private static String label(AbstractWidget w) {
        return Font.strip(w.getMessage().getString());
    }

    /** Item paths drawn in the last frame, in drawing order. */
    List<String> items() {
        return host.client.lastFrame.drawn().stream().filter(l -> l.startsWith("item minecraft:"))
                .map(l -> l.split(" ")[1].substring(10)).toList();
    }

    /** Middle of the 18px cell of an item drawn in the last frame (the icon is drawn 1px inside). */
    int[] cell(String item) {
        String[] line = host.client.lastFrame.drawn().stream()
                .filter(l -> l.startsWith("item minecraft:" + item + " at ")).findFirst().orElseThrow().split(" ");
        return new int[] {Integer.parseInt(line[3]) + 8, Integer.parseInt(line[4]) + 8};
    }

    void clickItem(String item) {
        int[] c = cell(item);
        click(c[0], c[1]);
    }

    void drag(String from, String to) {
        int[] a = cell(from);
        int[] b = cell(to);
        host.drag(a[0], a[1], b[0], b[1]);
        host.afterAction();
    }

    ChestConfigData config(BlockPos pos) {
        return ChestConfigStorage.get(host.server.overworld()).getConfig(pos);
    }

    CustomCategoryStorage customCategories() {
        return CustomCategoryStorage.get(host.server.overworld());
    }

    /** Paths of every registry item blacklisted from the category at that chest. */
    List<String> blocked(BlockPos pos, ItemCategory category) {
        ChestConfigData config = config(pos);
        return BuiltInRegistries.ITEM.stream().map(BuiltInRegistries.ITEM::getKey)
                .filter(rl -> config.isBlacklisted(category, rl)).map(ResourceLocation::getPath).sorted().toList();
    }

    /** Non-empty stacks of the chest, as "COUNT minecraft:ID". */
    List<String> contents(BlockPos pos) {
        return ((ChestBlockEntity) host.server.overworld().getBlockEntity(pos)).contents().stream()
                .filter(s -> !s.isEmpty()).map(ItemStack::toString).toList();
    }

    int inventoryCount(String item) {
        return host.player.getInventory().items.stream()
                .filter(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath().equals(item))
                .mapToInt(ItemStack::getCount).sum();
    }
}

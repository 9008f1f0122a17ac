/*
 * Client-only entry point that, on the menu-screen registration event, ties the chest config menu
 * type to ChestConfigScreen, so a menu opened by the server shows that screen.
 */
package org.example.denis.chestorganiser;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

import org.example.denis.chestorganiser.screen.ChestConfigScreen;

/**
 * Client-side entry point: ties ChestConfigScreen to the chest config menu type.
 */
@Mod(value = ChestOrganiser.MODID, dist = Dist.CLIENT)
public class ChestOrganiserClient {

    public ChestOrganiserClient(IEventBus modEventBus) {
        modEventBus.addListener(ChestOrganiserClient::onRegisterMenuScreens);
    }

    private static void onRegisterMenuScreens(RegisterMenuScreensEvent event) {
        event.register(ChestOrganiser.CHEST_CONFIG_MENU.get(), ChestConfigScreen::new);
    }
}

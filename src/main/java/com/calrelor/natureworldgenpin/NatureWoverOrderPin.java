package com.calrelor.natureworldgenpin;

import net.neoforged.fml.common.Mod;

/**
 * No-op entrypoint so NeoForge loads this mod.
 * <p>
 * All functionality is in {@code mixin.WoverBiomePickerMixin}, which gives
 * {@code WoverBiomePicker.rebuild} a fixed order: biomes are visited sorted by biome identifier,
 * and every {@code PickableBiome}'s sub-biome weighted list is sorted before its search tree is built.
 */
@Mod("nature_wover_order_pin")
public final class NatureWoverOrderPin {
    public static final String MOD_ID = "nature_wover_order_pin";
}

/*
 * Makes the biome picker's rebuild produce the same order on every run. The first Set.forEach in
 * rebuild is redirected so biomes are visited sorted by identifier string. Before each
 * buildSearchTree call in rebuild, every PickableBiome's sub-biome entry list is sorted in place
 * through reflection, parent first and then by identifier, and the list's stored total weight is
 * rewritten. Reflection handles are cached in static fields shared by all picker instances, and
 * any reflective or runtime failure is rethrown as IllegalStateException.
 */
package com.calrelor.natureworldgenpin.mixin;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.betterx.wover.generator.api.biomesource.WoverBiomePicker;
import org.betterx.wover.generator.api.biomesource.WoverBiomePicker.PickableBiome;
import org.betterx.wover.util.RandomizedWeightedList;
import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = WoverBiomePicker.class, remap = false)
public abstract class WoverBiomePickerMixin {
    private static final Logger NATURE_WG_PIN$LOG = LogUtils.getLogger();
    // the "pinned" message is logged only once, however often rebuild runs
    private static volatile boolean nature_wg_pin$logged;

    @Shadow
    @Final
    private Set<PickableBiome> biomes;

    // deterministic order by the biome key's identifier string
    private static final Comparator<PickableBiome> NATURE_WG_PIN$BY_ID =
            Comparator.comparing(p -> p.biomeData.biomeKey.location().toString());

    // plain reflection handles, resolved once on first use
    private static Field nature_wg_pin$subbiomes, nature_wg_pin$entries, nature_wg_pin$total,
            nature_wg_pin$value, nature_wg_pin$weight;

    // the first Set.forEach in rebuild visits the biomes in sorted order
    @Redirect(method = "rebuild",
            at = @At(value = "INVOKE",
                    target = "Ljava/util/Set;forEach(Ljava/util/function/Consumer;)V",
                    ordinal = 0))
    private void nature_wg_pin$sortedForEach(Set<PickableBiome> set,
                                             Consumer<? super PickableBiome> action) {
        // Sorting a fresh stream makes the visit order independent of the set's own iteration
        // order, and the action runs sequentially in that order.
        set.stream().sorted(NATURE_WG_PIN$BY_ID).forEach(action);
    }

    // before a search tree is built, sort every biome's sub-biome weighted list
    // and recompute its total weight
    @Inject(method = "rebuild",
            at = @At(value = "INVOKE",
                    target = "Lorg/betterx/wover/util/RandomizedWeightedList;buildSearchTree()Lorg/betterx/wover/util/RandomizedWeightedList$SearchTree;"))
    private void nature_wg_pin$sortSubBiomes(CallbackInfo ci) {
        try {
            int lists = 0;
            // All biomes are sorted each time this injection fires. A list that is already sorted
            // stays unchanged, so later calls in the same rebuild give the same result.
            for (PickableBiome pb : this.biomes) {
                if (nature_wg_pin$sortWeighted(pb)) lists++;
            }
            // An empty biome set leaves the flag unset, so the message waits for the first rebuild
            // that has biomes.
            if (!nature_wg_pin$logged && !this.biomes.isEmpty()) {
                nature_wg_pin$logged = true;
                NATURE_WG_PIN$LOG.info("[nature_wover_order_pin] biome picker order pinned ({} biomes, {} sub-biome lists sorted)",
                        this.biomes.size(), lists);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Wover's internals no longer match; fail loudly instead of skipping the pin
            throw new IllegalStateException("[nature_wover_order_pin] cannot pin Wover sub-biome order", e);
        }
    }

    private static boolean nature_wg_pin$sortWeighted(PickableBiome pb)
            throws ReflectiveOperationException {
        // All five handles are resolved together on first use. Only subbiomes is checked, because
        // it is assigned in the same block as the others.
        if (nature_wg_pin$subbiomes == null) {
            nature_wg_pin$subbiomes = PickableBiome.class.getDeclaredField("subbiomes");
            nature_wg_pin$entries = RandomizedWeightedList.class.getDeclaredField("entries");
            nature_wg_pin$total = RandomizedWeightedList.class.getDeclaredField("totalWeight");
            final var we = Class.forName(
                    "org.betterx.wover.util.RandomizedWeightedList$WeightedEntry",
                    false, RandomizedWeightedList.class.getClassLoader()); // same loader, no init
            nature_wg_pin$value = we.getDeclaredField("value");
            nature_wg_pin$weight = we.getDeclaredField("weight");
            for (final var f : new Field[]{nature_wg_pin$subbiomes, nature_wg_pin$entries, nature_wg_pin$total, nature_wg_pin$value, nature_wg_pin$weight}) {
                f.setAccessible(true);
            }
        }
        final Object list = nature_wg_pin$subbiomes.get(pb); // RandomizedWeightedList
        // A biome without a sub-biome list is skipped and not counted as sorted.
        if (list == null) return false;
        final List<Object> entries = (List<Object>) nature_wg_pin$entries.get(list);
        // Lists of zero or one entry are left untouched and not counted.
        if (entries.size() < 2) return false; // nothing to order
        // parent biome first, then by biome key string
        final Comparator<Object> cmp = Comparator
                .comparingInt((Object e1) -> {
                    try {
                        // Identity comparison: the entry holding this same PickableBiome gets key
                        // 0. For example, entries [B, pb, A] become [pb, A, B].
                        return nature_wg_pin$value.get(e1) == pb ? 0 : 1;
                    } catch (IllegalAccessException x) {
                        // The checked exception is wrapped so it can leave the lambda. The outer
                        // catch then turns it into IllegalStateException.
                        throw new RuntimeException(x);
                    }
                })
                .thenComparing((Object e1) -> {
                    try {
                        // Every entry value is cast to PickableBiome. A ClassCastException would
                        // also surface as IllegalStateException.
                        return ((PickableBiome) nature_wg_pin$value.get(e1)).biomeData.biomeKey.location().toString();
                    } catch (IllegalAccessException x) {
                        throw new RuntimeException(x);
                    }
                });
        // List.sort is stable, so entries with equal keys keep their relative order.
        entries.sort(cmp);
        double total = 0.0;
        // Summing in the sorted order fixes floating-point rounding too. For example, weights 1.0,
        // 2.5 and 0.5 give 4.0.
        for (final Object e : entries) total += nature_wg_pin$weight.getDouble(e);
        nature_wg_pin$total.setDouble(list, total); // total weight of the sorted entries
        return true;
    }
}

// Stand-in for Wover's WoverBiomePicker: picks a biome, then one of its sub-biomes, by weight.
package org.betterx.wover.generator.api.biomesource;

import java.util.HashSet;
import java.util.Set;

import org.betterx.wover.biome.api.data.BiomeData;
import org.betterx.wover.util.RandomizedWeightedList;

public class WoverBiomePicker {
    private final Set<PickableBiome> biomes = new HashSet<>(); // its order changes from run to run
    private RandomizedWeightedList.SearchTree<PickableBiome> tree;

    public void addBiome(PickableBiome biome) {
        biomes.add(biome);
    }

    public void rebuild() {
        final RandomizedWeightedList<PickableBiome> list = new RandomizedWeightedList<>();
        biomes.forEach(b -> list.add(b, b.weight));
        tree = list.buildSearchTree();
        for (final PickableBiome b : biomes) b.subTree = b.subbiomes.buildSearchTree();
    }

    public PickableBiome getBiome(double r) {
        return tree.get(r).subTree.get(r);
    }

    public static class PickableBiome {
        public final BiomeData biomeData;
        final double weight;
        final RandomizedWeightedList<PickableBiome> subbiomes = new RandomizedWeightedList<>();
        RandomizedWeightedList.SearchTree<PickableBiome> subTree;

        public PickableBiome(BiomeData biomeData, double weight) {
            this.biomeData = biomeData;
            this.weight = weight;
            subbiomes.add(this, weight);
        }

        public void addSubBiome(PickableBiome sub) {
            subbiomes.add(sub, sub.weight);
        }
    }
}

// Stand-in for Wover's BiomeData: the data Wover keeps for a biome, here its key.
package org.betterx.wover.biome.api.data;

import net.minecraft.resources.ResourceKey;

public class BiomeData {
    public final ResourceKey biomeKey;

    public BiomeData(ResourceKey biomeKey) {
        this.biomeKey = biomeKey;
    }
}

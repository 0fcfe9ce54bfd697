// Stand-in for NeoForge as host: a Mixin service weaving the mods' mixins into Wover's picker, and the start.
package standin;

import java.io.*;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.util.*;

import net.minecraft.resources.ResourceKey;
import org.betterx.wover.biome.api.data.BiomeData;
import org.betterx.wover.generator.api.biomesource.WoverBiomePicker;
import org.betterx.wover.generator.api.biomesource.WoverBiomePicker.PickableBiome;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.*;
import org.spongepowered.asm.mixin.*;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.*;

public class NeoForgeStandIn extends MixinServiceAbstract implements IClassBytecodeProvider, IGlobalPropertyService {
    // named by a string: the picker must not load before it is woven
    private static final String PICKER = "org.betterx.wover.generator.api.biomesource.WoverBiomePicker";
    private final Map<IPropertyKey, Object> properties = new HashMap<>();

    private record Key(String name) implements IPropertyKey {
    }

    // each argument: a biome "namespace:path=weight", then its sub-biomes as ",namespace:path=weight"
    public static void main(String[] args) throws Exception {
        MixinBootstrap.init();
        final NeoForgeStandIn host = (NeoForgeStandIn) MixinService.getService();
        // Unlike NeoForge, which parses this file as TOML, the stub reads it line by line and
        // registers the first quoted string of each line starting with config as a Mixin
        // configuration.
        for (final String line : new String(host.getResourceAsStream("META-INF/neoforge.mods.toml").readAllBytes()).split("\n")) {
            if (line.startsWith("config")) Mixins.addConfiguration(line.split("\"")[1]);
        }
        final Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        final byte[] bytes = host.getResourceAsStream(PICKER.replace('.', '/') + ".class").readAllBytes();
        // Where NeoForge weaves classes as its class loader loads them, the stub weaves only the
        // picker, once, and defines it beside PickableBiome before anything can load the unwoven
        // class.
        MethodHandles.privateLookupIn(PickableBiome.class, MethodHandles.lookup()).defineClass(host
                .getInternal(IMixinTransformerFactory.class).createTransformer().transformClassBytes(PICKER, PICKER, bytes));
        final WoverBiomePicker picker = new WoverBiomePicker();
        for (final String arg : args) {
            PickableBiome biome = null;
            for (final String part : arg.split(",")) {
                final String[] idWeight = part.split("=");
                final PickableBiome b = new PickableBiome(new BiomeData(new ResourceKey(idWeight[0])),
                        Double.parseDouble(idWeight[1]));
                if (biome == null) picker.addBiome(biome = b);
                else biome.addSubBiome(b);
            }
        }
        picker.rebuild();
        for (int i = 0; i < 10; i++) {
            System.out.println(i / 10.0 + " " + picker.getBiome(i / 10.0).biomeData.biomeKey.location());
        }
    }

    public String getName() { return "NeoForgeStandIn"; }
    public boolean isValid() { return true; }
    public IClassProvider getClassProvider() { return null; }
    public IClassBytecodeProvider getBytecodeProvider() { return this; }
    public ITransformerProvider getTransformerProvider() { return null; }
    public IClassTracker getClassTracker() { return null; }
    public IMixinAuditTrail getAuditTrail() { return null; }
    public Collection<String> getPlatformAgents() { return List.of(); }
    public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
    public InputStream getResourceAsStream(String name) { return getClass().getClassLoader().getResourceAsStream(name); }

    public ClassNode getClassNode(String name) throws IOException { return getClassNode(name, true, 0); }
    public ClassNode getClassNode(String name, boolean transform) throws IOException { return getClassNode(name, transform, 0); }
    /**
     * The transform argument is ignored here: the class bytes are read as stored and no
     * transformers run, whereas Mixin's interface lets a real service run its transformers when it
     * is true.
     */
    public ClassNode getClassNode(String name, boolean transform, int flags) throws IOException {
        final ClassNode node = new ClassNode();
        new ClassReader(getResourceAsStream(name.replace('.', '/') + ".class")).accept(node, flags);
        return node;
    }

    public IPropertyKey resolveKey(String name) { return new Key(name); }
    public <T> T getProperty(IPropertyKey key) { return (T) properties.get(key); }
    public void setProperty(IPropertyKey key, Object value) { properties.put(key, value); }
    public <T> T getProperty(IPropertyKey key, T fallback) { return (T) properties.getOrDefault(key, fallback); }
    public String getPropertyString(IPropertyKey key, String fallback) { return Objects.toString(properties.get(key), fallback); }
}

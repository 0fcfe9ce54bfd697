package com.calrelor.natureworldgenpin;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import standin.NeoForgeStandIn;

public class WoverBiomePickerMixinTest {
    // biomes out of identifier order, m:e's sub-biomes too
    @Test
    public void picksFollowIdentifierOrder() throws Exception {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        NeoForgeStandIn.main(new String[]{"m:c=1", "m:e=4.5,m:h=3.5,m:g=2", "m:a=1.5", "m:d=2", "m:b=1"});
        // Expected picks follow both weighted lists in identifier order: a 1.5, b 1, c 1, d 2, e
        // 4.5 sum to 10, so r = 0.6 passes 5.5 into m:e, whose list e 4.5, g 2, h 3.5 leaves 6 −
        // 4.5 = 1.5 < 2, giving m:g.
        assertEquals("0.0 m:a\n0.1 m:a\n0.2 m:b\n0.3 m:c\n0.4 m:d\n0.5 m:d\n0.6 m:g\n0.7 m:h\n0.8 m:h\n0.9 m:h\n",
                out.toString());
    }
}

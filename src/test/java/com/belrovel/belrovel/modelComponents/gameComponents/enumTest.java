/*
 * Checks that two variables holding the same Player share its points, since 12 added through b is
 * read back through a, and that Bonus.NONE equals itself.
 */
package com.belrovel.belrovel.modelComponents.gameComponents;

import com.belrovel.belrovel.modelComponents.enumerators.Bonus;

import junit.framework.Assert;

import org.junit.Test;

public class enumTest {



    @Test
    public void enumTest(){
        Player a = new Player(2, "a");
        Player b = a;
        b.addPoints(12);
        Assert.assertEquals(12, a.getPoints());
        Bonus A = Bonus.NONE;
        Bonus bonus = Bonus.DOUBLE_WORD;
        Assert.assertEquals(Bonus.NONE,A);

    }
}

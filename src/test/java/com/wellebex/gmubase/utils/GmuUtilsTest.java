/*
 * Checks that GmuManager.init fills GmuUtils' list of gmu file names from the sandbox. Only .gmu
 * files are taken, from both gmu/ and lightIn/App/Resource/gmu/, and they are stored as
 * getSandBoxFile paths. It also checks that checkFile tells a file from a directory.
 */
package com.wellebex.gmubase.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wellebex.gmubase.CoreTestSupport;
import com.wellebex.gmubase.manager.GmuManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GmuUtilsTest {

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.startCore();
    }

    /** GmuManager.init lists the sandbox gmu files; the login redirect looks them up by getSandBoxFile. */
    @Test
    public void gmuListingFindsSandboxFilesUnderTheirSandboxNames() throws Exception {
        CoreTestSupport.sandboxFile("gmu/login.gmu", "{}");
        CoreTestSupport.sandboxFile("lightIn/App/Resource/gmu/other.gmu", "{}");
        // A non-.gmu file in the same folder must not be listed.
        CoreTestSupport.sandboxFile("gmu/readme.txt", "x");

        GmuManager.getInstance().init();
        // Calling init a second time must not add duplicates, as the size check below shows.
        GmuManager.getInstance().init();

        List<String> list = GmuUtils.getGmuFileNamesList();
        // Exactly two entries, because the .txt file is skipped.
        assertEquals(2, list.size());
        assertTrue(list.contains(GmuUtils.getSandBoxFile("gmu/login.gmu")));
        assertTrue(list.contains(GmuUtils.getSandBoxFile("lightIn/App/Resource/gmu/other.gmu")));
        assertTrue(GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/login.gmu")));
        // The gmu folder exists but is a directory, so checkFile returns false for it.
        assertFalse(GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu")));
    }
}

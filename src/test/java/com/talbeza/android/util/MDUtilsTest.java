/*
 * Writes a keyed digest of a 5000-byte file with MDUtils.writeFile and checks it with verifyFile.
 * verifyFile accepts only the same key over unchanged content. A second test reports no free
 * blocks for the data path and expects writeFile to throw NoSpaceLeftOnDeviceException without
 * leaving a digest file. ShadowStatFs supplies the storage figures for the registered path.
 */
package com.talbeza.android.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/** The keyed digest that content files are checked against. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MDUtilsTest {
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	private File data;
	private File digest;

	@Before
	public void setUp() throws Exception {
		data = folder.newFile("content.bin");
		digest = new File(folder.getRoot(), "content.md");
		byte[] bytes = new byte[5000];
		for (int i = 0; i < bytes.length; i++) {
			// Byte i holds i*7 cut to 8 bits, so the content varies. For example, i=40 gives 280,
			// stored as 24.
			bytes[i] = (byte) (i * 7);
		}
		try (FileOutputStream out = new FileOutputStream(data)) {
			out.write(bytes);
		}
		// Registers 1000 total, free and available blocks, so the digest write in the first test
		// has room.
		ShadowStatFs.registerStats(data, 1000, 1000, 1000);
	}

	@Test
	public void digestVerifiesOnlyWithTheSameKeyAndContent() throws Exception {
		MDUtils.writeFile(data.getPath(), digest.getPath(), "key1".getBytes());
		assertTrue(MDUtils.verifyFile(digest.getPath(), data.getPath(), "key1".getBytes()));
		assertFalse(MDUtils.verifyFile(digest.getPath(), data.getPath(), "key2".getBytes()));

		// the digest covers the file's last 1024 bytes: a change there is caught
		try (RandomAccessFile file = new RandomAccessFile(data, "rw")) {
			// Offset 4990 lies within the file's last 1024 bytes, which run from 3976 to 4999.
			file.seek(4990);
			file.write(0x55);
		}
		assertFalse(MDUtils.verifyFile(digest.getPath(), data.getPath(), "key1".getBytes()));
	}

	@Test
	public void noRoomForTheDigestIsAnError() throws Exception {
		// Registers one block with none free or available, which writeFile must refuse.
		ShadowStatFs.registerStats(data, 1, 0, 0);
		try {
			MDUtils.writeFile(data.getPath(), digest.getPath(), "key1".getBytes());
			fail();
		} catch (MDUtils.NoSpaceLeftOnDeviceException expected) {
			// The failed write leaves no digest file behind.
			assertFalse(digest.exists());
		}
	}
}

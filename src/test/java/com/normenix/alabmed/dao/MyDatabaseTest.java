/*
 * Tests the app's bundled knowledge database, opened through MyApplication as the app opens it.
 * Before each test, unpack reports external storage as mounted and checks that getDb alone leaves
 * the database file absent. It then unpacks the bundled zip with MyApplication.install and closes
 * the database, so the test's first getDb opens the unpacked file. The tests check category lists,
 * single-entry lookups, search counts and paging per scope, and that install writes whole files,
 * including the contents of a zip inside the zip.
 */
package com.normenix.alabmed.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.normenix.alabmed.Constant;
import com.normenix.alabmed.MyApplication;
import com.normenix.alabmed.model.Medical;
import com.normenix.alabmed.model.MedicalDetail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The bundled knowledge database, unpacked and opened the way Startup and the screens do it. */
@RunWith(RobolectricTestRunner.class)
public class MyDatabaseTest {

	@Before
	public void unpack() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// Startup unpacks only while the file is missing, so asking for the database must not make it.
		MyApplication.closeDb();
		MyApplication.getDb();
		assertFalse(new File(MyApplication.getDbSDPath()).exists());
		// Startup.copyAssets
		new File(MyApplication.getAppSDPath()).mkdirs();
		app.install(app.getAssets().open(MyApplication.DB_ZIP_NAME), MyApplication.getAppSDPath(),
				new Handler(Looper.getMainLooper()), null, true, true);
		MyApplication.closeDb();
	}

	@Test
	public void categoriesListsAndDetails() {
		MyDatabase db = MyApplication.getDb();
		List<Medical> groups = db.getCheckProductCategory();
		// the disabled group is left out; one group has children, the other none
		assertEquals("[临床生化, 分子诊断]", titles(groups));
		assertEquals("[肝功能, 肾功能]", titles(groups.get(0).subList));
		assertTrue(groups.get(1).subList.isEmpty());
		assertEquals("[感染科, 血液科]", titles(db.getDepartmentCategory()));
		assertEquals("[临床检验指南, 分子诊断指南]", titles(db.getGuideCategory()));
		assertEquals("[血液标本, 尿液标本]", titles(db.getSampleCategory()));

		// a reference held across closeDb (as BaseActivity.mDb is) opens the file again
		MyApplication.closeDb();
		List<MedicalDetail> list = db.getMedicalListByCateId(11);
		// Category 11 is expected to hold 12 entries, all of the check-product type, with ALT
		// first. An unknown id such as -1 gives an empty list, not null.
		assertEquals(12, list.size());
		assertEquals("丙氨酸氨基转移酶(ALT)", list.get(0).title);
		assertEquals(Constant.TYPE_CHECKPRODUCT, list.get(0).type);
		assertTrue(db.getMedicalListByCateId(-1).isEmpty());

		// Entry 3101 is found under category 31 with type 3 or with type 0. The lookup gives null
		// for entry 3101 under category 11, and for entry 101 under category 11 with type 3.
		MedicalDetail guide = db.getMedicalDetail(31, 3101, 3);
		assertEquals("血清学检验质量控制指南", guide.title);
		assertTrue(guide.url.startsWith("http://api.healthapp.example/"));
		assertEquals(3101, db.getMedicalDetail(31, 3101, 0).id);
		assertNull(db.getMedicalDetail(11, 3101, 0));
		assertNull(db.getMedicalDetail(11, 101, 3));
	}

	@Test
	public void searchScopesAndPaging() {
		MyDatabase db = MyApplication.getDb();
		// all: 20 check products, 2 departments, 1 guide, 1 sample match
		assertEquals(24, db.getSearchCount("血清", Constant.TYPE_SEARCH_ALL));
		// Paging is cumulative: page 1 returns 20 rows and page 2 returns all 24, not only the
		// last 4, so page n yields up to n × 20 rows.
		assertEquals(20, db.search("血清", 1, Constant.TYPE_SEARCH_ALL).size());
		assertEquals(24, db.search("血清", 2, Constant.TYPE_SEARCH_ALL).size());

		assertEquals(1, db.getSearchCount("血清", Constant.TYPE_SEARCH_GUIDE));
		List<MedicalDetail> guides = db.search("血清", 1, Constant.TYPE_SEARCH_GUIDE);
		assertEquals(1, guides.size());
		assertEquals(3, guides.get(0).type);

		// The path scope counts 23, which is the whole search's 24 minus its one guide, and none
		// of its rows has the guide type 3.
		assertEquals(23, db.getSearchCount("血清", Constant.TYPE_SEARCH_PATH));
		assertEquals(20, db.search("血清", 1, Constant.TYPE_SEARCH_PATH).size());
		List<MedicalDetail> path = db.search("血清", 2, Constant.TYPE_SEARCH_PATH);
		assertEquals(23, path.size());
		for (MedicalDetail detail : path) {
			assertTrue(detail.type != 3);
		}
		// the keywords reach the SQL as a bound value
		assertEquals(0, db.getSearchCount("血清'", Constant.TYPE_SEARCH_ALL));
	}

	@Test
	public void installWithoutProgressWritesWholeFiles() throws Exception {
		// 300 KiB of bytes from a fixed seed are the same on every run and barely compress, so a
		// file written short or out of order fails the byte comparison.
		byte[] data = new byte[300 * 1024];
		new Random(1).nextBytes(data);
		ByteArrayOutputStream inner = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(inner)) {
			zip.putNextEntry(new ZipEntry("nested.bin"));
			zip.write(data);
		}
		// The outer archive holds the data once plainly and once inside inner.zip. Install is
		// expected to unpack the nested archive as well, leaving nested.bin directly in dir next
		// to plain.bin.
		ByteArrayOutputStream outer = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(outer)) {
			zip.putNextEntry(new ZipEntry("plain.bin"));
			zip.write(data);
			zip.putNextEntry(new ZipEntry("inner.zip"));
			zip.write(inner.toByteArray());
		}
		File dir = new File(MyApplication.getAppSDPath(), "unpacked");
		dir.mkdirs();
		((MyApplication) RuntimeEnvironment.getApplication()).install(new ByteArrayInputStream(outer.toByteArray()),
				dir.getPath(), null, null, false, false);
		assertArrayEquals(data, Files.readAllBytes(new File(dir, "plain.bin").toPath()));
		assertArrayEquals(data, Files.readAllBytes(new File(dir, "nested.bin").toPath()));
	}

	private static String titles(List<Medical> list) {
		// Produces "[a, b]": the separator is added only once the builder holds more than the
		// opening bracket, and an empty list gives "[]".
		StringBuilder sb = new StringBuilder("[");
		for (Medical m : list) {
			sb.append(sb.length() > 1 ? ", " : "").append(m.title);
		}
		return sb.append("]").toString();
	}
}

package jp.draralor.kikaku.jorudanstyle.common.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.draralor.kikaku.jorudanstyle.common.FileUtil;
import jp.draralor.kikaku.jorudanstyle.common.LogManager;

/**
 * ZIPファイル、アーカイバユーティリティ
 *
 */
public class JDSZipUtil {

	/**
	 * ZIPファイル解凍
	 * 
	 * @param zipFile 解凍前zipファイルのFileオブジェクト
	 * @param targetDir 解凍先ディレクトリのFileオブジェクト
	 * @return boolean: 解凍に成功した場合true
	 */
	public static boolean uncompress(final File zipFile, final File targetDir) {
		// Stays false if any step throws; the exception is only printed, so callers learn of
		// failure only through the return value.
		boolean result = false;

		// zipを展開するディレクトリを'mkdir'する
		FileUtil.mkdirs(targetDir.getPath());

		// zipを解凍する
		final byte[] buff = new byte[16384];
		ZipInputStream zipInput = null;
		try {
			final FileInputStream fileInput = new FileInputStream(zipFile);
			zipInput = new ZipInputStream(fileInput);
			while (true) {
				final ZipEntry entry = zipInput.getNextEntry();
				if (entry == null) {
					break;
				}
				final String entryName = entry.getName();
				final File file = new File(targetDir, entryName);
				// 解凍先ディレクトリの外を指すエントリは展開しない
				if (!file.getCanonicalPath().startsWith(targetDir.getCanonicalPath() + File.separator)) {
					// The appended separator keeps a sibling such as "out2" from passing for a
					// target "out". Skipped entries do not make the call fail.
					continue;
				}
				if (entry.isDirectory()) {
					FileUtil.mkdirs(file.getPath());
					continue;
				}
				LogManager.d(entryName);
				// Parent folders are created for each file, since an archive may hold no directory
				// entry for them.
				FileUtil.mkdirsParent(file.getPath());
				final FileOutputStream fileOut = new FileOutputStream(file);
				try {
					while (true) {
						// -1 marks the end of the current entry, not of the whole archive.
						final int count = zipInput.read(buff, 0, buff.length);
						if (count == -1) {
							break;
						}
						fileOut.write(buff, 0, count);
					}
					zipInput.closeEntry();
				} finally {
					fileOut.close();
				}
			}
			result = true;
		} catch (final Exception exp) {
			exp.printStackTrace();
		} finally {
			if (zipInput != null) {
				try {
					zipInput.close();
				} catch (final Exception exp) {
					exp.printStackTrace();
				}
			}
		}

		return result;
	}

}

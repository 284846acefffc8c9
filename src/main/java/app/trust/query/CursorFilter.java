/*
 * Copies rows from Android cursors into new MatrixCursor results, drops rows whose path column is
 * blacklisted, and merges two cursors into one. filterAndMerge is the entry point: it can first
 * pass both inputs through filterBlacklistedPaths, then either appends all recessive rows after
 * the dominator rows (mergeUnordered) or interleaves them by timestamp (mergeCursors). Both merges
 * move rows through copyFiltered, copyAllRows and readRow, and the copy methods return a
 * StatusRecord so a later call can resume where the recessive cursor stopped. readTimestamp,
 * isEmptyPath and isOrderSatisfied supply the per-row tests. The cursors' positions are shared
 * state: each copy advances its source and leaves it where the next copy should resume.
 */
package app.trust.query;

import static com.talmeto.reflect.Entry.f;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import cn.talmeto.mam.shellframe.S;

import com.mobile.sandbox.sensitive.SensitiveRecorder;
import com.tencent.qax.xlog.Log;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import app.data.cursor.Logger;
import app.data.cursor.SortOrder;
import app.data.cursor.StatusRecord;
import app.hook.log.LogUtil;

public class CursorFilter {

	private static final String						TAG					= f("34151d085c433a18671720");

	// Decoded once at class load; the results are not kept.
	static {
		f("13011f166c261408670d160b62");
		f("13011f166c320b085b0f");
		f("1a0906166c3d1e1c5b");
	}

	/**
	 * Name of the column holding a file path; filterBlacklistedPaths tests its value, and
	 * readTimestamp falls back to that file's modification time when no time column exists.
	 */
	public static final String						PATH_COLUMN			= f("28060a055a");


	/**
	 * Gates the per-column null log in logNullColumn; it starts false.
	 */
	private static boolean debugEnabled = false;


	/**
	 * Appends the remaining source rows, minus those with an empty path value, with no timestamp
	 * stop, because an earliestTimestamp of 0 turns off the order check in copyFiltered. Only the
	 * number of rows added is returned, not the StatusRecord, so the caller gets no stop position;
	 * the log shows cursorDst's whole count, including rows it held before.
	 */
	public static int copyRows(final Cursor cursorSrc, final MatrixCursor cursorDst) {
		int rowCount = copyFiltered(cursorSrc, cursorDst, SortOrder.UNKNOWN, 0).rowsCopied;
		logDebug(TAG, f("140f1b12783e191d61193d0f6a411a161f55171f16162e4834303a223767282d642c3a72") + cursorDst.getCount() + f("5b420c1c4b2a0a081e0a141b684257") + rowCount);
		return rowCount;
	}


	/**
	 * Appends source rows to cursorDst from the source's current position until the source runs
	 * out or a row fails the timestamp order against earliestTimestamp. Rows are matched by column
	 * name, so the two cursors may list columns differently, and a destination column missing from
	 * the source gets null. The returned StatusRecord carries the source count, rows copied,
	 * whether the source ran out, the final source position and the last timestamp read, which
	 * mergeCursors uses to resume.
	 */
	public static StatusRecord copyFiltered(final Cursor cursorSrc, final MatrixCursor cursorDst, SortOrder sortOrder, long earliestTimestamp) {
		// Returned unchanged by the null checks below, so in those cases callers get the
		// constructor's values.
		StatusRecord resultHint = new StatusRecord(0, true);

		if (cursorDst == null) {
			logWarning(TAG, f("140f1b12783e191d61193d0f6a411a161f553a21332f604e25628d2728363b4164384123696a323b70802a4986"));
			return resultHint;
		}
		if (cursorSrc == null) {
			logWarning(TAG, f("140f1b12783e191d61193d0f6a411a161f553a21332f604e25628d633635284164384123696a323b70802a49867c"));
			return resultHint;
		}
		// The source count is kept in the result even for an empty source. In that case rowsCopied
		// stays 0.
		if ((resultHint.count = cursorSrc.getCount()) == 0) {
			logWarning(TAG, f("140f1b12783e191d61193d0f6a411a161f55242e264b633732233b6326223a2e6566273f3b7a"));
			return resultHint;
		}

		String[] dstColumnNames = cursorDst.getColumnNames();
		String[] srcColumnNames = cursorSrc.getColumnNames();
		StringBuilder builder = new StringBuilder();
		builder.append(f("04140c385c251a0f60350e13633f62"));
		LogUtil.appendDecoded(builder, Arrays.toString(srcColumnNames), "5b420f16483d281162201216882d1220566a");
		String orderHint = builder.append(Arrays.toString(dstColumnNames)).append(f("5b421c1c493d2d105f0e62")).append(sortOrder)
				.toString();

		// Same columns: copy straight through by column order
		if (columnsEqual(srcColumnNames, dstColumnNames) && !isEmptyPath(cursorSrc)) {
			// The fast path is skipped when the source's current row has an empty path value;
			// isEmptyPath reports false when that column is absent or cannot be read, so the fast
			// path needs no path column.
			logWarning(TAG, f("140f1b12783e191d61193d0f6a411a161f55341b312e2e481e2e4448343c262c922b223d7e304c394273442b4234354375313343388984393f985a504382") + orderHint);
			StatusRecord copied = copyAllRows(cursorSrc, cursorDst, sortOrder, earliestTimestamp);
			logWarning(TAG, f("140f1b12783e191d61193d0f6a411a161f55162b18296a8922235938202167217e36272d775c263b457e2b7a") + copied);
			return copied;
		}

		logDebug(TAG, f("140f1b12783e191d61193d0f6a411a161f55141931156b5361") + orderHint);
		logDebug(TAG, f("140f1b12783e191d61193d0f6a411a161f55242e266a713e332f5635652624337f326e") + resultHint.count + f("5b421c1c493d2d105f0e62") + sortOrder);

		int rowCount = 0;
		long currentTimestamp = 0;
		boolean moved;
		// Each pass advances the source one row; moved is false only when the source ran out,
		// which later sets sourceExhausted.
		while (true) {
			moved = cursorSrc.moveToNext();
			if (!moved) {
				break;
			}
			currentTimestamp = CursorFilter.readTimestamp(cursorSrc);
			// A non-zero earliestTimestamp turns on the order stop. Example with an ordinal-1
			// order and earliestTimestamp 100: rows stamped 50 and 80 pass because both are below
			// 100, the row stamped 120 fails, so two rows are copied and the result's timestamp
			// becomes 120.
			if (earliestTimestamp > 0 && !CursorFilter.isOrderSatisfied(sortOrder, currentTimestamp, earliestTimestamp)) {
				logWarning(TAG, f("140f1b12783e191d61193d0f6a411a161f55152e28296995611a4c37284424247824272d777d") + currentTimestamp + f("5b420f16483d2b0b4a10321562351d2c60116e") + earliestTimestamp);
				// Stepping back leaves the failing row unread, so a later call's first moveToNext
				// returns it again. moved stays true here, so sourceExhausted ends false.
				cursorSrc.moveToPrevious();
				break;
			}

			// Read the source row keyed by column name
			HashMap<String, Object> mapRow;
			// Each of these three checks yields a null row, which is logged and skipped below
			// instead of added.
			if (cursorSrc.isClosed()) {
				Logger.logWarn(TAG, f("10051f385c251a0f60390a1169401b486425"), f("3e07091c492e0b501e34151e5f3a0e1f2518262e162f6089642f"), cursorSrc);
				mapRow = null;
			} else if (srcColumnNames == null) {
				Logger.logWarn(TAG, f("10051f385c251a0f60390a1169401b486425"), f("3e07091c492e0b501e0a141453391549641a162d653161891f29591f"));
				mapRow = null;
			} else if (srcColumnNames.length == 0) {
				Logger.logWarn(TAG, f("10051f385c251a0f60390a1169401b486425"), f("3e07091c492e0b501e0a141453391549641a162d732e7353262a556370746770"));
				mapRow = null;
			} else {
				Logger.logInfo(TAG, f("10051f385c251a0f60390a1169401b486425"), f("140f07065e27350b63102063233f"), Arrays.toString(srcColumnNames));
				// Keyed by name, so a column name listed twice keeps only one entry.
				mapRow = new HashMap<>();
				for (int i = 0; i < srcColumnNames.length; i++) {
					String columnName = srcColumnNames[i];
					int columnIndex = cursorSrc.getColumnIndex(columnName);
					int columnType = cursorSrc.getType(columnIndex);
					Logger.logInfo(TAG, f("10051f385c251a0f60390a1169401b486425"), f("03191b160e6e0b501e0a14145339154c6b111624606572"), columnType, columnIndex);
					Object value;
					// Integers are read as long and floats as double, so no width is lost; an
					// unknown type is stored as null.
					switch (columnType) {
						case Cursor.FIELD_TYPE_NULL:
							f("10051f385c251a0f60390a1169401b486425");
							logNullColumn(columnName);
							value = null;
							break;
						case Cursor.FIELD_TYPE_INTEGER:
							value = cursorSrc.getLong(columnIndex);
							break;
						case Cursor.FIELD_TYPE_FLOAT:
							value = cursorSrc.getDouble(columnIndex);
							break;
						case Cursor.FIELD_TYPE_STRING:
							value = cursorSrc.getString(columnIndex);
							break;
						case Cursor.FIELD_TYPE_BLOB:
							value = cursorSrc.getBlob(columnIndex);
							break;
						default:
							Logger.logWarn(TAG, f("10051f385c251a0f60390a1169401b486425"), f("573509205d281c121e0a141453391563512e231f656572"), columnType);
							value = null;
					}
					logDebug(TAG, f("10051f385c251a0f60390a1169401b4864256d5c262f6a3e1c243724202c72") + columnName + f("5b42211a5f3e0a5f") + value);
					mapRow.put(columnName, value);
				}
			}

			// Reorder the values to the destination's columns
			Object[] arrayRow;
			if (dstColumnNames == null) {
				logWarning(TAG, f("1515021d570d0a1d4a3d0e145331285d25182018182d6c3320215036652038607f312226"));
				arrayRow = null;
			} else if (mapRow != null) {
				// Built in destination order so addRow lines the values up with cursorDst's
				// columns; names absent from the source map give null.
				arrayRow = new Object[dstColumnNames.length];
				for (int i = 0; i < dstColumnNames.length; i++) {
					arrayRow[i] = mapRow.get(dstColumnNames[i]);
				}
			} else {
				logWarning(TAG, f("1515021d570d0a1d4a3d0e145331285d2523121818256189182f8d21382323"));
				arrayRow = null;
			}

			// A row with an empty path value is read but neither added nor counted.
			if (arrayRow != null && !isEmptyPath(cursorSrc)) {
				logDebug(TAG, f("140f1b12783e191d61193d0f6a411a161f551220296a6054365e3f24213c2a312b66") + Arrays.toString(arrayRow));
				cursorDst.addRow(arrayRow);
				rowCount++;
			} else {
				Log.e(TAG, f("140f1b12783e191d61193d0f6a411a161f55391b2c2e734d6120401c212b6736702a3b2d686a293c2f7d7f2b7f2f35433159434879") + mapRow);
			}
		}

		resultHint.rowsCopied = rowCount;
		logWarning(TAG, f("140f1b12783e191d61193d0f6a411a161f55142f171b6d3761215639282b7160") + moved);
		resultHint.sourceExhausted = !moved;

		// After a stop this is the row before the one that failed; after running out it is past
		// the last row.
		resultHint.index = cursorSrc.getPosition();
		// After a stop this is the failing row's time, not the time of a copied row.
		resultHint.timestamp = currentTimestamp;
		logWarning(TAG, f("140f1b12783e191d61193d0f6a411a161f55251f16156a3d6c") + resultHint);

		return resultHint;
	}


	/**
	 * Does the same copy as copyFiltered, but takes values in the source's own column order, so
	 * both cursors must list identical columns; otherwise it logs and throws
	 * IllegalArgumentException. It stops, steps back and reports the same way, except for how
	 * sourceExhausted is set.
	 */
	public static StatusRecord copyAllRows(final Cursor cursorSrc, final MatrixCursor cursorDst, SortOrder sortOrder, long earliestTimestamp) {
		int rowCount = 0;
		StatusRecord resultHint = new StatusRecord(0, true);

		if (cursorDst == null) {
			logWarning(TAG, f("140f1b1276421a0b622a1414533915465027241917642e3226245635282b63607521413e98353d3b2f747f46716e3442393a"));
			return resultHint;
		}
		if (cursorSrc == null) {
			logWarning(TAG, f("140f1b1276421a0b622a1414533915465027241917642e56202557463835382d6366273f3b3036322c"));
			return resultHint;
		}
		if ((resultHint.count = cursorSrc.getCount()) == 0) {
			logWarning(TAG, f("140f1b1276421a0b622a1414533915465027241917642e56202557463835382d636631236630376e29737f6d"));
			return resultHint;
		}

		String[] columnNames = cursorSrc.getColumnNames();
		String[] dstColumnNames = cursorDst.getColumnNames();
		StringBuilder builder = new StringBuilder();
		builder.append(f("04140c385c251a0f60350e13633f62"));
		LogUtil.appendDecoded(builder, Arrays.toString(columnNames), "5b420f16483d281162201216882d1220566a");
		String orderHint = builder.append(Arrays.toString(dstColumnNames)).toString();

		if (!columnsEqual(columnNames, dstColumnNames)) {
			Log.e(TAG, f("140f1b1276421a0b622a1414533915465027241917642e331e2a8d28343c262c31272526662d316e") + orderHint);
			throw new IllegalArgumentException(f("390f1f5956421a0b624b10156a41122925") + orderHint);
		}

		logDebug(TAG, f("140f1b1276421a0b622a1414533915465027241917642e4d242f414622233a2b7f4c2f25763b7e6e") + Arrays.toString(dstColumnNames));
		logDebug(TAG, f("140f1b1276421a0b622a1414533915465027241917642e38331f8d263835382d6366402d782f3d2a70834432844276") + resultHint.count + f("5b421c1c493d2d105f0e62") + sortOrder);

		boolean rowsVisited = false;
		long currentTimestamp = 0;
		// Same order stop as copyFiltered: with earliestTimestamp 0 every remaining row is
		// visited.
		while (cursorSrc.moveToNext()) {
			currentTimestamp = CursorFilter.readTimestamp(cursorSrc);
			if (earliestTimestamp > 0 && !CursorFilter.isOrderSatisfied(sortOrder, currentTimestamp, earliestTimestamp)) {
				logWarning(TAG, f("140f1b1276421a0b622a1414533915465027241917642e4733194c1e61672b1f6521432377312935358672") + currentTimestamp + f("5b420f16483d2b0b4a10321562351d2c60116e") + earliestTimestamp);
				cursorSrc.moveToPrevious();
				rowsVisited = true;
				break;
			}
			// readRow returns null only for a closed cursor or null names; such rows and rows with
			// an empty path value are skipped but still count as visited.
			Object[] arrayRow = readRow(cursorSrc, columnNames);
			if (arrayRow != null && !isEmptyPath(cursorSrc)) {
				logDebug(TAG, f("140f1b1276421a0b622a1414533915465027241917642e4a251a8d35223a6736702a3b2d68846b") + Arrays.toString(arrayRow));
				cursorDst.addRow(arrayRow);
				rowCount++;
			} else {
				Log.e(TAG, f("140f1b1276421a0b622a1414533915465027241917642e2b2025592829672c2365663c317f35263b70883148876e49433657374a4a8c5278") + cursorSrc);
			}
			rowsVisited = true;
		}

		resultHint.rowsCopied = rowCount;
		logWarning(TAG, f("140f1b1276421a0b622a1414533915465027241917642e4834303a223767222d67212a783b") + rowsVisited);
		// Because rowsVisited is set on every pass and on an order stop, sourceExhausted is true
		// only when the cursor had no row left to visit on entry. This differs from copyFiltered.
		resultHint.sourceExhausted = !rowsVisited;

		resultHint.index = cursorSrc.getPosition();
		resultHint.timestamp = currentTimestamp;

		logWarning(TAG, f("140f1b1276421a0b622a1414533915465027241917642e37242f401f3974") + resultHint);
		return resultHint;
	}


	/**
	 * Interleaves recessive rows between dominator rows by timestamp into a new cursor with the
	 * dominator's columns. Before each dominator row, copyFiltered copies the recessive rows that
	 * sort ahead of it and stops at the first one that does not. That row's timestamp is kept, so
	 * the next pass runs only once a dominator row lies beyond it. Recessive rows left after the
	 * dominator runs out are appended unchecked.
	 */
	public static MatrixCursor mergeCursors(Cursor dominator, Cursor recessive, SortOrder sortOrder) {
		if (dominator == null) {
			Log.e(TAG, f("130f261649300a2d4b1920154c101e3f6421164d321c627f61454e2122352a243d66233182304c394273442b423549753b414e3c"));
			throw new IllegalArgumentException(f("1a01021b783e191d61194f174d6e15106919"));
		}

		Logger.logInfo(TAG, f("130f261649300a2d4b1920154c101e3f6421164d321c62"), f("040f1d0575250609135020"), sortOrder);

		String[] columnNames = dominator.getColumnNames();
		int rowCountTotal = dominator.getCount();
		Logger.logInfo(TAG, f("130f261649300a2d4b1920154c101e3f6421164d321c62"), f("140f07065e27350b63102063233f"), Arrays.toString(columnNames));
		// Every row added, from either input, takes these dominator column names.
		MatrixCursor mergedCursor = new MatrixCursor(columnNames);
		Logger.logInfo(TAG, f("130f261649300a2d4b1920154c1515296027"), f("1a01021b783e191d61194f116941150f251e245c6826"), rowCountTotal);

		StatusRecord copyResult;
		long earliestTimestamp = 0;
		int rowCountAll = 0;
		int recessiveCopied = 0;
		// Trace with an ordinal-1 order, dominator times 100, 200, 300 and recessive times 50,
		// 150, 250: at 100 the recessive 50 is copied and 150 stops the pass; at 200, 150 is
		// copied and 250 stops it; at 300, 250 is copied and the recessive runs out. Output: 50,
		// 100, 150, 200, 250, 300.
		while (dominator.moveToNext()) {
			if (recessiveCopied == 0) {
				long currentTimestamp = readTimestamp(dominator);
				// A dominator row with an empty path value starts no recessive pass, and it is
				// also not added below.
				if (!isEmptyPath(dominator)) {
					// earliestTimestamp holds the time of the recessive row that stopped the last
					// pass. A new pass runs only when that row sorts ahead of this dominator row,
					// since otherwise it would stop at once. Zero always forces a pass.
					if (earliestTimestamp == 0 || isOrderSatisfied(sortOrder, earliestTimestamp, currentTimestamp)) {
						Logger.logInfo(TAG, f("130f261649300a2d4b1920154c101e3f6421164d321c62"), f("13011f167e280b1358140a0c1b711b"), currentTimestamp);
						copyResult = copyFiltered(recessive, mergedCursor, sortOrder, currentTimestamp);
						earliestTimestamp = copyResult.timestamp;
						// sourceExhausted is set only when the recessive cursor ran out. No more passes
						// are made after that.
						if (copyResult.sourceExhausted) {
							Logger.logWarn(TAG, f("130f261649300a2d4b1920154c101e3f6421164d321c62"), f("040e0a03567108174c1a14221e2f14136c12175c283072936130503638233b7b3437"), copyResult);
							recessiveCopied = 1;
						}
					}
				}
			}

			// Dominator values go in its own column order, which matches mergedCursor because it
			// was built from the same names.
			Object[] arrayRow = readRow(dominator, columnNames);
			if (arrayRow != null && !isEmptyPath(dominator)) {
				Logger.logInfo(TAG, f("130f261649300a2d4b1920154c101e3f6421164d321c62"), f("16060f5949281c4c480c131b633f61632028"), Arrays.toString(arrayRow));
				mergedCursor.addRow(arrayRow);
				rowCountAll++;
			} else {
				Logger.logWarn(TAG, f("130f261649300a2d4b1920154c101e3f6421164d321c62"), f("3101021d562d47095b1f4f11693a2a286b55291b31157338611c3b222067221f782c513d693b303c704530"), dominator);
			}
		}

		logWarning(TAG, f("130f261649300a2d4b1920154c101e3f6421164d321c627f61214c1c2346243078212a4f7c35313a7d") + rowCountAll);
		// If the recessive never ran out, its remaining rows, from where the last pass stepped
		// back, are appended in their existing order with no timestamp check.
		if (recessiveCopied == 0) {
			logWarning(TAG, f("130f261649300a2d4b1920154c101e3f6421164d321c627f612f4c1f3b2c672164384123696a2c2f40697f46716e34384176473e354984393f7c66935a4a5f4c40524551607687"));
			recessiveCopied = copyRows(recessive, mergedCursor);
			Logger.logWarn(TAG, f("130f261649300a2d4b1920154c101e3f6421164d321c62"), f("040e0a035614141c67100b426339162c6b11162e462f635335719027"), recessiveCopied);
		}

		return mergedCursor;
	}


	/**
	 * Builds a cursor with the dominator's columns holding all remaining dominator rows followed
	 * by all remaining recessive rows, with no timestamp order. Dominator rows go through
	 * copyAllRows, whose column check passes because mergedCursor was built from the same names.
	 * Recessive rows go through copyRows and are matched to those columns by name.
	 */
	public static MatrixCursor mergeUnordered(Cursor dominator, Cursor recessive) {
		if (dominator == null) {
			Log.e(TAG, f("130f261649300a2d4b1920154c0f1428681c2166655175531e3050276167221f782c513d693b303c7079307d84413239"));
			throw new IllegalArgumentException(f("1a01021b783e191d61194f174d6e15106919"));
		}

		int currentCopied = 0;
		String[] columnNames = dominator.getColumnNames();

		Logger.logInfo(TAG, f("130f261649300a2d4b1920154c0f1428681c21"), f("140f07065e27350b63102063233f"), Arrays.toString(columnNames));
		MatrixCursor mergedCursor = new MatrixCursor(columnNames);
		Logger.logInfo(TAG, f("130f261649300a2d4b1920154c0f1428681c21"), f("1a01021b783e191d61194f116941150f251e245c6826"), dominator.getCount());

		StatusRecord copyResult;
		copyResult = copyAllRows(dominator, mergedCursor, SortOrder.UNKNOWN, 0);
		Logger.logInfo(TAG, f("140f1b1276421a0b622a1414533915465027241917"), f("05051c065f3d62474d"), copyResult);
		currentCopied = copyResult.rowsCopied;

		Logger.logInfo(TAG, f("130f261649300a2d4b1920154c0f1428681c21"), f("1a01021b782817135b0f3015533c2b582011"), currentCopied);

		int recessiveCopied = copyRows(recessive, mergedCursor);
		int rowCountAll = mergedCursor.getCount();
		Logger.logInfo(TAG, f("130f261649300a2d4b1920154c0f1428681c21"), f("040e0a035614141c67100b316941150f1852175865166d3d2022886829"), recessiveCopied, rowCountAll);

		return mergedCursor;
	}


	/**
	 * 遍历核对列名及顺序是否一致
	 * @return true: 完全一样 false：不一样
	 */
	public static boolean columnsEqual(final String[] columnNames1, final String[] columnNames2) {
		// The same array, including two nulls, counts as equal.
		if (columnNames1 == columnNames2) {
			return true;
		}
		if (columnNames1 == null) {
			return false;
		}
		if (columnNames2 == null) {
			return false;
		}
		if (columnNames2.length != columnNames1.length) {
			return false;
		}

		final int length = columnNames1.length;
		for (int i = 0; i < length; ++i) {
			String s1 = columnNames1[i];
			String s2 = columnNames2[i];
			// A null name in the first array matches anything at that index, but a null in the
			// second only matches a null in the first, so the test is not symmetric: {null, a}
			// against {x, a} is true, while {x, a} against {null, a} is false.
			if (s1 != null && !s1.equals(s2)) {
				return false;
			}
		}

		return true;
	}


	/**
	 * 过滤掉输入Cursor中路径在黑名单内的行
	 */
	public static Cursor filterBlacklistedPaths(Cursor src) {

		// Null and empty inputs come back as the same object, so a caller can compare references
		// to see whether a new cursor was built.
		if (src == null || src.getCount() == 0) {
			Log.d(TAG, f("11090705564328174c1a14227c453b245116341931156b536b5e4a3837362432312d41727d352f32707f317d7f3946414c"));
			return src;
		}

		MatrixCursor tempCursor;
		try {
			String[] columnNames = src.getColumnNames();
			tempCursor = new MatrixCursor(columnNames);
			if (src.moveToFirst()) {
				// Looked up once; without that column no row is dropped.
				int columnIndex = src.getColumnIndex(PATH_COLUMN);
				do {
					boolean filter = false;
					if (columnIndex >= 0) {
						String path = src.getString(columnIndex);
						// A null path is never passed to S.isBlacklistPath, and its row is kept.
						filter = path != null && S.isBlacklistPath(path);
						if (filter) {
							SensitiveRecorder.inputBlacklistFileAccessMessage(f("1a050f225a71181861190a504f411a155c555e5c") + path);
							Log.d(TAG, f("321a0c1d462d0e12594b2115516e2c2c511d53492929624a612c4c1f382c7160") + path);
						}
					}
					if (!filter) {
						final Object[] row = new Object[columnNames.length];
						for (int columnNameIndex = 0; columnNameIndex < columnNames.length; ++columnNameIndex) {
							// Values are read by position because tempCursor shares the source's
							// column list.
							row[columnNameIndex] = CursorFilter.readValue(src, columnNameIndex);
						}
						tempCursor.addRow(row);
					}
				} while (src.moveToNext());
			}

			Log.d(TAG, f("3109070556430a081e0a1a224d3b2963661c261a19642e") + tempCursor.getCount());
		} catch (Exception ex) {
			Log.e(TAG, f("32141d1c49710d13621f0a22673c1c636622252d321c"), ex);
			// On any failure the original cursor is returned and the partly filled copy is
			// discarded.
			return src;
		} finally {
			// Runs on every exit, so the source is left on its first row whether it or the copy is
			// returned.
			src.moveToFirst();
		}

		return tempCursor;
	}

	/**
	 * This keeps 64-bit integers and doubles, as readRow does. An unexpected type yields a fixed
	 * marker value instead of null. A read failure yields null.
	 */
	private static Object readValue(final Cursor cursor, final int columnIndex) {
		try {
			switch (cursor.getType(columnIndex)) {
				case Cursor.FIELD_TYPE_NULL:
					return null;
				case Cursor.FIELD_TYPE_INTEGER:
					return cursor.getLong(columnIndex);
				case Cursor.FIELD_TYPE_FLOAT:
					return cursor.getDouble(columnIndex);
				case Cursor.FIELD_TYPE_STRING:
					return cursor.getString(columnIndex);
				case Cursor.FIELD_TYPE_BLOB:
					return cursor.getBlob(columnIndex);
			}

			return f("2230243b7c2035416a443f2b");
		} catch (Exception ex) {
			Log.e(TAG, f("10051f385c251a0f603d0e1453313d2a573c1516282b6289271d541f282b"), ex);
		}

		return null;
	}

	/**
	 * Returns the values of the cursor's current row in the order of columnNames, looking each
	 * column up by name. A null result marks a closed cursor or null names, and the copy loops and
	 * merges skip such rows. An unknown column type leaves that slot null.
	 */
	public static Object[] readRow(final Cursor cursor, final String[] columnNames) {
		if (cursor.isClosed()) {
			Logger.logWarn(TAG, f("10051f385c251a0f603d0e14533128"), f("3e10211a5f2a0b4c5d2021216940576056"), cursor);
			return null;
		}

		if (columnNames == null) {
			logWarning(TAG, f("10051f385c251a0f603d0e145331285d25182018182d6c3320215036652038607f3122263d"));
			return null;
		}
		Object[] values = new Object[columnNames.length];
		for (int i = 0; i < columnNames.length; ++i) {
			String columnName = columnNames[i];
			int columnIndex = cursor.getColumnIndex(columnName);

			int columnType = cursor.getType(columnIndex);
			Logger.logInfo(TAG, f("10051f385c251a0f603d0e14533128"), f("03191b160e6e0b501e0a14145339154c6b111624606572"), columnType, columnIndex);
			Object value = null;
			switch (columnType) {
				case Cursor.FIELD_TYPE_NULL:
					f("10051f385c251a0f603d0e14533128");
					logNullColumn(columnName);
					value = null;
					break;
				case Cursor.FIELD_TYPE_INTEGER:
					value = cursor.getLong(columnIndex);
					break;
				case Cursor.FIELD_TYPE_FLOAT:
					value = cursor.getDouble(columnIndex);
					break;
				case Cursor.FIELD_TYPE_STRING:
					value = cursor.getString(columnIndex);
					break;
				case Cursor.FIELD_TYPE_BLOB:
					value = cursor.getBlob(columnIndex);
					break;
				default:
					Logger.logWarn(TAG, f("1a051d1456300a187d16131b6b3c4d246922162d461560381e30"), f("2210041b5c40154c5d16131b6b3c570f5c25165c681b"), columnType);
			}
			Logger.logInfo(TAG, f("10051f385c251a0f603d0e14533128"), f("140f07065e27350b6310624b4d7a57116419261f606561"), columnName, value);
			values[i] = value;
		}
		return values;
	}


	/**
	 * Reads a row's time as a long from the first of two time columns it finds; when neither
	 * exists, it uses the last-modified time of the file named in PATH_COLUMN. It returns 0 when
	 * none of these columns exist or any read fails, and the copy loops compare that 0 like any
	 * other time.
	 */
	public static long readTimestamp(Cursor cursor) {
		try {
			int columnIndex = cursor.getColumnIndex(f("13011f166c261408670d160b62"));
			if (columnIndex < 0) {
				columnIndex = cursor.getColumnIndex(f("13011f166c320b085b0f"));
				logWarning(TAG, f("10051f355a3d0a2f610f160e67311b63833e3638493f922a55392644494b4a442c66") + columnIndex);
			}

			if (columnIndex >= 0) {
				return cursor.getLong(columnIndex);
			} else {
				columnIndex = cursor.getColumnIndex(PATH_COLUMN);

				if (columnIndex >= 0) {
					String path = cursor.getString(columnIndex);
					// File.lastModified gives 0 for a missing file; a null path makes the File
					// constructor throw, which the catch also turns into 0.
					return new File(path).lastModified();
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, f("10051f355a3d0a2f610f160e67311b6363161a1828261889") + ex, ex);
		}

		logWarning(TAG, f("10051f355a3d0a2f610f160e67311b6363161a182826188938243f241c2b"));
		return 0;
	}


	/**
	 * 判断column值是否为空字符串
	 */
	public static boolean isEmptyPath(Cursor cursor) {
		// False by default, so a missing column or a failed read counts as a non-empty path and
		// the row is kept.
		boolean isEmpty = false;
		try {
			int columnIndex = cursor.getColumnIndex(f("1a0906166c3d1e1c5b"));
			if (columnIndex >= 0) {
				String path = cursor.getString(columnIndex);

				Logger.logInfo(TAG, f("1f011c3e62260a38571b0a36533a13"), f("1a090616673a17071e684f4b62"), path);
				// True for both null and the empty string.
				isEmpty = TextUtils.isEmpty(path);
			} else {
				Logger.logWarn(TAG, f("1f011c3e62260a38571b0a36533a13"), f("1f011c595d28470f67180a3c573e1a63681c17132b31734d382451282d6772603422"), columnIndex);
			}
		} catch (Exception ex) {
			logWarning(TAG, f("1f011c3e62260a38571b0a36533a136362122740241673361e1a54291c2c2b60772527267626856e") + ex);
		}
		return isEmpty;
	}

	/**
	 * Decides by the enum's ordinal: ordinal 1 needs timeSmaller strictly below timeGreater, and
	 * ordinal 2 needs it at or above. Examples: ordinal 1 with 5 and 9 gives true and with 9 and 9
	 * false; ordinal 2 with 9 and 9 gives true. Null, UNKNOWN, ordinal 0 and any other ordinal
	 * give false, so a copy loop with a non-zero earliestTimestamp stops at its first row.
	 */
	public static boolean isOrderSatisfied(SortOrder order, long timeSmaller, long timeGreater) {
		if (order == null || order == SortOrder.UNKNOWN) {
			return false;
		}
		int ordinal = order.ordinal();
		if (ordinal == 0) {
			return false;
		}
		if (ordinal == 1) {
			return timeSmaller < timeGreater;
		}
		if (ordinal == 2) {
			return timeSmaller >= timeGreater;
		}

		Log.e(f("34151d085c433a18671720"), f("140a0e1860141a1e4d16212c5f421a486a111a222c25727f6149571e23223c2e3137254067482f2d3742") + order);
		return false;
	}


	/**
	 * Sends the message at info level with an empty method name; logWarning below does the same at
	 * warning level.
	 */
	public static void logDebug(String tag, String message) {
		Logger.logInfo(tag, "", message);
	}
	/**
	 * Logs only while debugEnabled is true.
	 */
	private static void logNullColumn(final String columnName){
		if(debugEnabled){
			Logger.logInfo(f("34151d085c433a18671720"), f("14151d085c434718571b0a5080153a47814c474335457d33544239632b223960722b223d7e30512d2d857f8271"), columnName);
		}
	}
	public static void logWarning(String tag, String message) {
		Logger.logWarn(tag, "", message);
	}


	/**
	 * 过滤路径存在于黑名单字段的行数据，并执行排序合并
	 */
	@SuppressWarnings("TryFinallyCanBeTryWithResources")
	public static Cursor filterAndMerge(Cursor dominator, Cursor recessive, SortOrder sortOrder) {

		//是否增加路径过滤
		if (S.pathBlacklistEnabled()) {
			// Filtering replaces each input with a new cursor and closes the input it replaced. If
			// filtering fails or the input is empty, the input itself is kept.
			final Cursor dominatorIn = dominator, recessiveIn = recessive;
			dominator = filterBlacklistedPaths(dominator);
			recessive = filterBlacklistedPaths(recessive);
			// The reference comparison works because filterBlacklistedPaths returns its input
			// itself on null input, empty input or failure.
			if (dominator != dominatorIn) dominatorIn.close();
			if (recessive != recessiveIn) recessiveIn.close();
		}

		if (dominator == null || dominator.getCount() == 0) {
			logDebug(TAG, f("1a051d1456141a1e4d16216a1e39162c6b38262e162f6089182f8d213823236c31382b3e663c316e2d814647a14148443a4890"));
			// The dropped dominator is closed. If both are empty or null, recessive itself is
			// returned, which may be null.
			if (dominator != null && dominator != recessive) dominator.close();
			if (recessive == null || recessive.getCount() <= 0) {
				return recessive;
			} else {
				final String[] columnNames = recessive.getColumnNames();
				logDebug(TAG, f("1a051d1456141a1e4d16216a1e3f13245312342f171b6d37611f561f3824254e70292b3f2e") + Arrays.toString(columnNames));
				final MatrixCursor recessiveCopy = new MatrixCursor(columnNames);
				// Copying routes through copyAllRows, because the column lists are identical. The
				// result is a MatrixCursor rather than the input, which is closed.
				copyRows(recessive, recessiveCopy);
				logDebug(TAG, f("1a051d1456141a1e4d16216a1e6e28276423163d181c6154335e4a2238213b602c66") + recessive.getCount() + f("57420f16483d28174c1a14221e2f14106b21536765") + recessiveCopy.getCount());
				recessive.close();
				return recessiveCopy;
			}
		} else if (recessive == null || recessive.getCount() == 0) {
			logWarning(TAG, f("1a051d1456141a1e4d16216a1e3f13245312342f171b6d3761253a63233c232c3d66402d67353d30707d3e46844f4b43463b347e"));
			// The dominator is returned as it is, still open and not copied; only the empty
			// recessive is closed.
			if (recessive != null) recessive.close();
			return dominator;
		}

		Logger.logInfo(TAG, f("1a051d1456141a1e4d1621"), f("1a01021b783e191d61194f116941150f18521758651b6a4a37192a38373624323127253d7d367e69343e7f2c85404a4f3935498b7480"), dominator.getCount(), recessive.getCount(), sortOrder);

		MatrixCursor mergedCursor = null;

		try {
			// With no known order, all rows of dominator come first and then all of recessive.
			// Otherwise the rows are interleaved by timestamp.
			if (sortOrder == null || sortOrder == SortOrder.UNKNOWN) {
				mergedCursor = mergeUnordered(dominator, recessive);
			} else {
				mergedCursor = mergeCursors(dominator, recessive, sortOrder);
			}

			int count = mergedCursor.getCount();
			Logger.logWarn(TAG, f("1a051d1456141a1e4d1621"), f("030f1f1a5f764a08"), count);
			logWarning(TAG, f("1a051d1456141a1e4d16216a1e140e29561e1b1f29"));
		} catch (Exception ex) {
			// A failure in a merge is only logged; the method then returns whatever mergedCursor
			// holds, which is null if the merge call itself threw.
			Log.e(TAG, f("1a051d1456141a1e4d162150602d0e2760116d5c") + ex, ex);
		} finally {
			// Both inputs are closed on every path through the try, since the result is a separate
			// MatrixCursor that holds the values read from them.
			dominator.close();
			recessive.close();
		}

		return mergedCursor;

	}

}

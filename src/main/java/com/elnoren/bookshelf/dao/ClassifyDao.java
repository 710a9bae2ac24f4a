/*
 * Classify storage that passes each call to the SQLite base class and returns its result. A
 * successful delete also clears that classify from shelf entries through the injected shelf DAO.
 */
package com.elnoren.bookshelf.dao;

import android.content.Context;

import com.elnoren.dao.IShelfDao;
import com.elnoren.document.Classify;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class ClassifyDao extends SqliteClassifyDao {
	@Inject
	private Context context;
	@Inject
	private IShelfDao shelfDao;

	@Override
	public boolean update(String uuid, String name) {
		boolean update = super.update(uuid, name);
		return update;
	}

	@Override
	public boolean insertIfNotExist(Classify classify) {
		boolean inserted = super.insertIfNotExist(classify);
		return inserted;
	}

	@Override
	public boolean insert(Classify classify) {
		boolean inserted = super.insert(classify);
		return inserted;
	}

	@Override
	public boolean delete(String uuid) {
		boolean delete = super.delete(uuid);
		// A failed delete skips this, since the classify still exists.
		if (delete) {
			// books in the removed classify lose their classify
			shelfDao.changeClassify(uuid, null);
		}
		return delete;
	}

}

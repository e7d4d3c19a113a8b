/*
 * Base for parcelable database records that carry a Long row id, defaulting to 0, and leave parcel
 * reading and writing to subclasses.
 */
package com.braratra.inglablib.db;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class DbDomain implements Parcelable {

	protected Long _id = 0L;

	public DbDomain() {}
	/**
	 * The subclass readFromParcel runs here, before the body of the subclass constructor.
	 */
	public DbDomain(Parcel parcel)
	{
		readFromParcelOri(parcel);
	}

	protected abstract void readFromParcel(Parcel parcel);
	@Override
	public abstract void writeToParcel(Parcel dest, int flags);
	@Override
	public int describeContents() {
		return 0;
	}

	private void readFromParcelOri(Parcel parcel)
	{
		readFromParcel(parcel);
	}

	public Long get_id() {
		return _id;
	}
	public void set_id(Long _id) {
		this._id = _id;
	}
}

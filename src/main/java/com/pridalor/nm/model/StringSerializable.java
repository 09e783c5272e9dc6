package com.pridalor.nm.model;

import java.io.Serializable;

public class StringSerializable implements Serializable {
	
	private static final long serialVersionUID = 1L;
	public String str;
	
	public StringSerializable(String stringArg) {
		this.str = stringArg;
	}
	
	@Override
	public String toString() {
		return str;
	}
	
	public String getString() {
		return this.str;
	}
	
	/**
	 * These overload Object.equals rather than override it. str must be non-null here and in
	 * hashCode.
	 */
	public boolean equals(StringSerializable obj) {
		return this.str.equals(obj.str);
	}
	
	public boolean equals(String obj) {
		return this.str.equals(obj);
	}
	
	@Override
	public int hashCode() {
		return this.str.hashCode();
	}
}

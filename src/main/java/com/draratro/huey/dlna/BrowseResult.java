/*
 * Mutable holder for four int values named result, number returned, total matches and update ID.
 * Each has a plain getter and a setter that stores the value unchecked, and all four start at 0
 * until set.
 */
package com.draratro.huey.dlna;

class BrowseResult {
	private int mResult;
	private int mNumberReturned;
	private int mTotalMatches;
	private int mUpdateID;
	
	public int getResult(){
		return mResult;
	}
	public void setResult(int result){
		mResult = result;
	}
	public int getNumberReturned(){
		return mNumberReturned;
	}
	public void setNumberReturned(int numberReturned){
		mNumberReturned = numberReturned;
	}
	public int getTotalMatches(){
		return mTotalMatches;
	}
	public void setTotalMatches(int totalMatches){
		mTotalMatches = totalMatches;
	}
	public int getUpdateID(){
		return mUpdateID;
	}
	public void setUpdateID(int updateID){
		mUpdateID = updateID;
	}
}

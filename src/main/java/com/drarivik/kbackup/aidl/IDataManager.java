/*
 * Declares the calls that DataManagerStub serves across a binder: lookups returning counts, sizes,
 * id arrays, maps and lists, plus setters that return nothing. Every method can throw
 * RemoteException, because through a proxy the call crosses processes and can fail there.
 * Parameter order is the wire order: the stub reads arguments in exactly the order listed here,
 * and each method has one fixed transaction code in the stub.
 */
package com.drarivik.kbackup.aidl;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

public interface IDataManager extends IInterface {

	/**
	 * This untyped List and the other untyped lists are sent with Parcel.writeList, so any element
	 * type Parcel can write may appear.
	 */
	List getListByKind(int kind) throws RemoteException; // param:int,return:List

	long[] getIdsByKind(int kind) throws RemoteException; // param:int,return:long[]
	
	long[] getIdsByType(int type) throws RemoteException; // param:int,return:long[]

	long getLongByPath(String path) throws RemoteException; // param:string,return:long

	long getTotalSize() throws RemoteException; // param:void,return:long

	int getCount() throws RemoteException; // param:void,return:int

	int getCountByKey(String key) throws RemoteException; // param:string,return:int
	
	/**
	 * Both lists arrive through readArrayList with the stub's class loader; the stub reads
	 * localItemList first, then ossItemList.
	 */
	int getCountByItemPairs(List localItemList, List ossItemList) throws RemoteException;

	int getCountByItems(List itemList) throws RemoteException;

	int getCountByListPairB(List localItemList, List ossItemList) throws RemoteException;

	int getCountByListB(List itemList) throws RemoteException;

	int getCountByName(String name) throws RemoteException; // param:string,return:int

	int getCountById(int type) throws RemoteException; // param:int,return:int

	int getCountByPath(String pathName) throws RemoteException; // param:string,

	int getCountByPathsB(String[] pathname, int param) throws RemoteException;

	int getCountByPathPairs(String[] pathname1, String[] pathname2, int param) throws RemoteException;

	int getCountByPathPairsB(String[] pathname1, String[] pathname2, int param) throws RemoteException;

	int getCountByPairI(int type1, int type2) throws RemoteException; // param:int,return:int

	List getListByType(int type) throws RemoteException; // param:int,return:List

	/**
	 * PackageRule, Picture, Music and Video lists are sent with writeTypedList, so those element
	 * types must be Parcelable.
	 */
	List<PackageRule> getPackageRules() throws RemoteException; // param:void,return:List
	
	List<PackageRule> getPackageRulesB() throws RemoteException; // param:void,return:List
	
	List<Picture> getPictureList(String pathName, int param1, int param2) throws RemoteException;

	List<Picture> getPictureListB(String pathName, int param, int param2) throws RemoteException;
	
	List<Picture> getPictureListPaged(String pathName, int page, int pageSize, int type) throws RemoteException;

	List<Music> getMusicList(int page, int pageSize, int type) throws RemoteException; // param:int,int,int,return:List<Music>

	/**
	 * sortFlag is the one boolean among ints; it travels as an int, with nonzero meaning true.
	 */
	List<Video> getVideoList(int page, boolean sortFlag, int pageSize, int type) throws RemoteException; // param:int,boolean,int,int,return:List<Video>

	/**
	 * The stub reads flag1 and flag2 before path, then page and pageSize, so callers must write
	 * them in that order.
	 */
	List<Picture> getPictureListFiltered(boolean flag1, boolean flag2, String path, int page, int pageSize) throws RemoteException;

	/**
	 * Maps are sent with writeMap, so keys and values must be types Parcel can write.
	 */
	Map getMapByType(int type) throws RemoteException;

	Map getMapByIds(long[] ids) throws RemoteException;

	Map getMapByTypeB(int type) throws RemoteException;

	Map getMapByIdsB(long[] ids) throws RemoteException;

	Map getMapByIdsC(long[] ids) throws RemoteException;

	Map getMapByRange(int start, int end) throws RemoteException;

	Map getMapByRangeB(int start, int end) throws RemoteException;

	Map getMapByPairC(int type1, int type2) throws RemoteException;

	Map getMapByPairD(int type1, int type2) throws RemoteException;

	Map getMapByPairE(int type1, int type2) throws RemoteException;

	Map getMapByPairF(int type1, int type2) throws RemoteException;

	Map getMapByPairG(int type1, int type2) throws RemoteException;

	Map getMapByPairH(int type1, int type2) throws RemoteException;

	Map getMapByPairJ(int type1, int type2) throws RemoteException;

	int getStatusD(int type) throws RemoteException;

	int getStatusE(int type) throws RemoteException;

	int getStatusJ(int type) throws RemoteException;

	int getStatusK(int type) throws RemoteException;

	int getStatusL(int type) throws RemoteException;

	int getStatusM(int type) throws RemoteException;

	long[] getIdsByCode(int code) throws RemoteException;

	long[] getIdsByName(String name) throws RemoteException;

	long[] getIdsByPaths(String[] pathname, int type) throws RemoteException;

	long[] getIdsByPath(String pathName, int type) throws RemoteException;

	String getStringValue(String param1, String param2) throws RemoteException;

	/**
	 * The result returns as 1 or 0, and ids sit between the two flags on the wire.
	 */
	boolean checkIds(boolean param1, long[] ids, boolean param2) throws RemoteException;

	/**
	 * These setters return nothing; the reply holds only the exception header.
	 */
	void setEnabledForPath(boolean param1, String pathName) throws RemoteException;

	void setEnabledForPathB(boolean param1, String pathName) throws RemoteException;

	void setFlagById(int type, boolean param2) throws RemoteException;

	void setPathFlags(String[] pathNames, boolean param2, boolean param3) throws RemoteException;

	long getSizeByPath(String pathName) throws RemoteException;
	
	long getSizeByName(String name) throws RemoteException;

}

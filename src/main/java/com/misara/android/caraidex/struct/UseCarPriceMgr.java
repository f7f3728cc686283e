/*
 * Keeps the pricing rules for one city in four lists, one per service type, and answers lookups
 * against them. addUseCarReferInfo routes each UseCarPriceInfo by its ServiceType, and the getters
 * pick a list with the same switch, so a rule is reachable only through the type it was added
 * under. Static helpers turn service type codes 1, 2, 4, 8 and car type codes 1 to 16 into labels.
 * clear() empties all four lists and resets the city to an empty string.
 */
package com.misara.android.caraidex.struct;

import java.util.ArrayList;
import java.util.List;

public class UseCarPriceMgr {
	private List<UseCarPriceInfo>	_anyCallList = new ArrayList<UseCarPriceInfo>();
	private List<UseCarPriceInfo>	_fromAirList = new ArrayList<UseCarPriceInfo>();
	private List<UseCarPriceInfo>	_toAirList = new ArrayList<UseCarPriceInfo>();
	private List<UseCarPriceInfo>	_dayCarList = new ArrayList<UseCarPriceInfo>();
	private String				  	mCity;
	
	/**
	 * Service type codes are distinct powers of two, but every switch here and in UseCarPriceInfo
	 * matches single values only, so a combined value such as 3 matches none.
	 */
	public static final int	s_anyCall = 1;			//即刻出发
	public static final int	s_dayCar = 2;			//日租
	public static final int	s_fromAir = 4;			//接机
	public static final int	s_toAir = 8;			//送机
	
	/**
	 * Car type codes follow the same power-of-two scheme and are compared with
	 * UseCarPriceInfo.CarType.
	 */
	public static final int	s_economy = 1;			//经济
	public static final int	s_cosy = 2;				//舒适
	public static final int s_business = 4;			//商务
	public static final int	s_luxury = 8;			//豪华
	public static final int s_tyrant = 16;			//土豪
	
	
	public static String getServiceType(int type)
	{
		String str = "";
		
		switch(type)
		{
			case s_anyCall:
				str = "即刻出发";
				break;
			case s_dayCar:
				str = "日租";
				break;
			case s_fromAir:
				str = "接机";
				break;
			case s_toAir:
				str = "送机";
				break;
			default:
				str = "未知";
				break;
		}
		
		return str;
	}
	
	/**
	 * Maps one car type code to its label. Anything else yields "未知", including combined codes
	 * such as 6 and the -1 default of UseCarInfo.CarType.
	 */
	public static String getCarType(int type)
	{
		String str = "";
		
		switch(type)
		{
			case s_economy:
				str = "经济";
				break;
			case s_cosy:
				str = "舒适";
				break;
			case s_business:
				str = "商务";
				break;
			case s_luxury:
				str = "豪华";
				break;
			case s_tyrant:
				str = "土豪";
				break;
			default:
				str = "未知";
				break;
		}
		
		return str;
	}
	
	public String getCity()
	{
		return this.mCity;
	}
	
	/**
	 * mCity is set to "" rather than null, so getCity returns an empty string after clear; before
	 * any clear or setCity it returns null.
	 */
	public void clear()
	{
		mCity = "";
		_anyCallList.clear();
		_fromAirList.clear();
		_toAirList.clear();
		_dayCarList.clear();
	}
	
	public void setCity(String val)
	{
		mCity = val;
	}
	
	/**
	 * Null input and unknown service types are ignored without notice. Duplicates are kept, so a
	 * rule added twice appears twice in the lists and in descriptions.
	 */
	public void addUseCarReferInfo(UseCarPriceInfo info)
	{
		if( info == null )
			return;
		
		switch(info.ServiceType)
		{
			case s_anyCall:
				_anyCallList.add(info);
				break;
			case s_fromAir:
				_fromAirList.add(info);
				break;
			case s_toAir:
				_toAirList.add(info);
				break;
			case s_dayCar:
				_dayCarList.add(info);
				break;
		}
	}
	
	/**
	 * Concatenates getOther() for every rule of the type, in insertion order, with no separator
	 * between blocks. An unknown type or an empty list returns "".
	 */
	public String getDescription(int type)
	{
		String content = "";
		
		switch( type )
		{
			case s_anyCall:
			{
				if( _anyCallList.size() > 0 )
				{
					for(int i=0;i<_anyCallList.size();i++)
					{
						UseCarPriceInfo info = _anyCallList.get(i);
						content += info.getOther();
					}
				}
			}
			break;
			case s_dayCar:
			{
				if( _dayCarList.size() > 0 )
				{
					for(int i=0;i<_dayCarList.size();i++)
					{
						UseCarPriceInfo info = _dayCarList.get(i);
						content += info.getOther();
					}
				}
			}
			break;
			case s_fromAir:
			{
				if( _fromAirList.size() > 0 )
				{
					for(int i=0;i<_fromAirList.size();i++)
					{
						UseCarPriceInfo info = _fromAirList.get(i);
						content += info.getOther();
					}
				}
			}
			break;
			case s_toAir:
			{
				if( _toAirList.size() > 0 )
				{
					for(int i=0;i<_toAirList.size();i++)
					{
						UseCarPriceInfo info = _toAirList.get(i);
						content += info.getOther();
					}
				}
			}
			break;
		}
		return content;
	}
	
	public int getServiceTypeLength(int useType)
	{
		int listlen = 0;
		
		switch( useType )
		{
			case s_anyCall:
				listlen = _anyCallList.size();
				break;
			case s_dayCar:
				listlen = _dayCarList.size();
				break;
			case s_fromAir:
				listlen = _fromAirList.size();
				break;
			case s_toAir:
				listlen = _toAirList.size();
				break;
		}
		
		return listlen;
	}

	/**
	 * Returns the manager's own list, not a copy, so changes made by the caller alter later
	 * lookups. An unknown type returns null rather than an empty list.
	 */
	public List<UseCarPriceInfo> getUseCarPriceInfoByServiceType(int ServiceType)
	{
		List<UseCarPriceInfo> list = null;
		
		switch(ServiceType)
		{
			case s_anyCall:
				list = _anyCallList;
				break;
			case s_fromAir:
				list = _fromAirList;
				break;
			case s_toAir:
				list = _toAirList;
				break;
			case s_dayCar:
				list = _dayCarList;
				break;
		}
				
		return list;
	}	
	
	/**
	 * id is a position in the list. A negative index, an index at or beyond the size, or an
	 * unknown type returns null instead of throwing.
	 */
	public UseCarPriceInfo getUseCarPriceInfoByServiceType(int ServiceType, int id)
	{
		UseCarPriceInfo info = null;
		
		switch(ServiceType)
		{
			case s_anyCall:
				if(_anyCallList.size() <= id || id < 0 )
					break;
				info = _anyCallList.get(id);
				break;
			case s_fromAir:
				if(_fromAirList.size() <= id || id < 0 )
					break;
				info = _fromAirList.get(id);
				break;
			case s_toAir:
				if( _toAirList.size() <= id || id < 0 )
					break;
				info = _toAirList.get(id);
				break;
			case s_dayCar:
				if( _dayCarList.size() <= id || id < 0 )
					break;
				info = _dayCarList.get(id);
			break;
		}
		
		return info;
	}	
	
	//按车型和服务类型查找相应的计费规则
	public UseCarPriceInfo getUseCarReferInfo(int cartype, int serviceType)
	{
		// Linear search returning the first rule whose CarType equals cartype, so when two rules
		// share a car type the later one is never returned. No match, or an unknown service type,
		// gives null.
		switch(serviceType)
		{
			case s_anyCall:
			{
				for(int i=0;i<_anyCallList.size();i++)
				{
					if( _anyCallList.get(i).CarType == cartype )
						return _anyCallList.get(i);
				}
			}
			break;
			case s_fromAir:
			{
				for(int i=0;i<_fromAirList.size();i++)
				{
					if( _fromAirList.get(i).CarType == cartype )
						return _fromAirList.get(i);
				}
			}
			break;
			case s_toAir:
			{
				for(int i=0;i<_toAirList.size();i++)
				{
					if( _toAirList.get(i).CarType == cartype )
						return _toAirList.get(i);
				}
			}
			break;
			case s_dayCar:
			{
				for(int i=0;i<_dayCarList.size();i++)
				{
					if( _dayCarList.get(i).CarType == cartype )
						return _dayCarList.get(i);
				}
			}
			break;
		}
		
		return null;
	}
	
	/**
	 * Returns the starting price of the rule found by getUseCarReferInfo; an economy rule with
	 * MinMoney 15.0 gives 15.0. When no rule exists for the pair the result is 0.
	 */
	public double bookMoney(int type, int useType, int distance, int usetime)
	{		
		
		UseCarPriceInfo info = getUseCarReferInfo(type, useType);
		double mTotal = 0;
		if( info != null )
			mTotal = info.MinMoney;
		
		return mTotal;
	}
	
	/**
	 * True as soon as any one of the four lists holds a rule, so data for a single service type is
	 * enough.
	 */
	public boolean haveData()
	{
		if( _anyCallList.size() > 0 || _fromAirList.size() > 0 || _toAirList.size() > 0 || _dayCarList.size() > 0 )
			return true;
		else
			return false;
	}
}

package com.wellebex.gmubase.Interface;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Storage contract whose defaults signal failure or absence: false, null or 0.
 */
public abstract class ILightStorageManager {

	/**
	 * Each scope has a string name and an index from 1 to 3, so an index of 0 never matches a
	 * scope.
	 */
	public enum Scope_type {
		App_lightgmu("app_lightgmu",1), Component("component",2),Component_global("component_global",3);

		private String name;
		private int index;
		private Scope_type(String name, int index){
			this.name = name;
			this.index = index;
		}

		/**
		 * Returns null for an index that matches no scope, e.g. getName(0).
		 */
		public static String getName(int index) {
			for (Scope_type scope_type : Scope_type.values()) {
				if (scope_type.getIndex() == index) {
					return scope_type.name;
				}
			}
			return null;
		}

		/**
		 * Returns 0 when no scope has the name, including a null name. Every constant has a
		 * non-null name, so a null argument does not throw.
		 */
		public static int getIndex(String name) {
			for (Scope_type scope_type : Scope_type.values()) {
				if (scope_type.getName().equals(name)) {
					return scope_type.getIndex();
				}
			}
			return 0;
		}

		public String getName() {
			return name;
		}
		/**
		 * The setters change the shared enum constant for the whole process, and so change how
		 * getName and getIndex resolve afterwards.
		 */
		public void setName(String name) {
			this.name = name;
		}
		public int getIndex() {
			return index;
		}
		public void setIndex(int index) {
			this.index = index;
		}
	};

	public interface DataMigrateInterface {
		/**
		 * 用于批量数据迁移
		 */
		void doMigrate();

		/**
		 * 是否在调用batchMigrate后需要迁移数据,通常在不同轻量GMU版本之间存储钥匙串变更时
		 * xxxManager类可以在自己的sharedPreference中设置一个标志位，来确认是否需要迁移数据
		 * @return boolean false 删除该类的数据迁移钉，在下次调用轻量化存储初始化方法时不再进行迁移
		 */
		boolean hasMigrated();
	}


	/**
	 * 批量插入数据
	 * @param type
	 * @param url
	 * @param values 存放 key 到 value 映射的 map
	 * @return
	 */
	public boolean insertAll(Scope_type type, String url, Map<String, Object> values) {
		// Defaults report failure: inserts and deletes return false and reads return null or 0.
		return false;
	}

	/**
	 * 批量插入数据到全局空间
	 * @param values 存放 key 到 value 映射的 map
	 * @return
	 */
	public boolean insertAll4app(Map<String, Object> values){
		return false;
	}

	public boolean insertAll4global(Map<String, Object> values){
		return false;
	}

	/**
	 * 批量插入数据到组件堆栈空间
	 * @param url 堆栈的url标识
	 * @param values 存放 key 到 value 映射的 map
	 * @return
	 */
	public boolean insertAll4component(String url, Map<String, Object> values){
		return false;
	}

	/**
	 * base interface, others will invoke this method
	 * all supported types to store
	 * String ,boolean, integer, float, double, JSONObject, Map, List, Object
	 * @param type the scope of the data to place 1:app， 2 component stack
	 * 3 component-global
	 * @param url if not app scope,stack url
	 * @param key
	 * @param value
	 * @return return true if success,else false
	 */
	public boolean insert(Scope_type type, String url, String key, String value){
		return false;
	}

	/**
	 * 向全局空间插入String类型的数据
	 * @param key
	 * @param value
	 * @return
	 */
	public boolean insert4app(String key, String value){
		return false;
	}

	public boolean insert4component(String url, String key, String value){
		return false;
	}

	public boolean insert(Scope_type type, String url, String key, Number value){
		return false;
	}

	public boolean insert4app(String key, Number value){
		return false;
	}

	public boolean insert(Scope_type type, String url, String key, JSONObject value){
		return false;
	}

	public boolean insert4app(String key, JSONObject value){
		return false;
	}

	public boolean insert(Scope_type type, String url, String key, Boolean value){
		return false;
	}

	public boolean insert4app(String key, Boolean value){
		return false;
	}

	public boolean insert(Scope_type type, String url, String key){
		return false;
	}

	public boolean insert4app(String key){
		return false;
	}

	public boolean insert(Scope_type type, String url, String key, Object value){
		return false;
	}

	/**
	 *
	 * @param type
	 * @param url
	 * @param key
	 * @param value
	 * @param encrypted whether encrypted by keyStroe
	 * @return
	 */
	public boolean insert(Scope_type type, String url, String key, Object value, boolean encrypted){
		return  false;
	}

	/**
	 * 移除数据
	 * @param type
	 * @param url
	 * @param key
	 * @return
	 */
	public boolean delete(Scope_type type, String url, String key){
		return false;
	}

	public boolean delete4component(String url, String key){
		return false;
	}

	public boolean delete4app(String key){
		return false;
	}

	/**
	 * 清除指定范围的数据
	 * @param type
	 * @param str
	 * @return
	 */
	public boolean clearScopeData(Scope_type type, String str) {
		return false;
	}

	/**
	 * 取出指定范围的数据
	 * @param type
	 * @param str
	 * @return
	 */
	public JSONObject getScopeData(Scope_type type, String str) {
		return null;
	}

	/**
	 * 更新数据到磁盘，相当于SharedPreference的之前的.commit()
	 * @return
	 */
	public boolean update(){
		return false;
	}

	/**
	 * 取出数据
	 * @param type
	 * @param url
	 * @param key
	 * @return
	 */
	public Object syncQuery(Scope_type type, String url, String key){
		return null;
	}

	public Object syncQuery4app(String key){
		return null;
	}

	public Object syncQuery4component(String url, String key){
		return null;
	}

	/**
	 * 判断Key是否存在
	 * @param type
	 * @param url
	 * @param key
	 * @return
	 */
	public boolean contains(Scope_type type, String url, String key){
		return false;
	}

	public boolean contains4app(String key){
		return false;
	}

	/**
	 * 保存的数据长度
	 * @param type
	 * @param url
	 * @return
	 */
	public long getLength(Scope_type type, String url){
		return 0;
	}

	/**
	 * 获取堆栈中的数据长度
	 * @param url
	 * @return
	 */
	public long getLength4component(String url){
		return 0;
	}


	/**
	 * 获取所有存放的key
	 * @param type
	 * @param url
	 * @return
	 */
	public List<String> getAllkeys(Scope_type type, String url){
		return null;
	}

	/**
	 * 获取堆栈中所有的key
	 * @param url
	 * @return
	 */
	public List<String> getAllkeys4component(String url){
		return null;
	}

	/**
	 * 保存一条log
	 * @param groupId 所属日志组的id
	 * @param level 日志级别，建议与native统一，参考HLLoggerManager中定义的常量
	 * @param message 信息
	 * @param origin 日志来源
	 * @param createTime 时间戳，精确到毫秒ms
	 * @return
	 */
	public boolean saveLog(String groupId, String level, String message, String origin, String createTime) {return  false;};

	/**
	 * 根据日志组id取出该组的日志
	 * @param id
	 * @return
	 */
	public Object getLogsByGroupId(String id){return false;};

	/**
	 * 根据日志组id删除该组的日志
	 * @param id
	 * @return
	 */
	public int deleteLogsByGroupId(String id){return 0;};

	/**
	 * 删除所有日志
	 * @return
	 */
	public int deleteAllLogs() {return 0;};

	/**
	 * 保存一个log group
	 * @param url
	 * @param type app启动/分享
	 * @param createTime
	 * @return
	 */
	public String saveLogGroup(String url, String type, String createTime) {return null;};

	/**
	 * 根据id取出一个log group
	 * @param id
	 * @return
	 */
	public Object getLogGroupById(String id) {return null;};

	/**
	 * 获取所有的log group
	 * @return
	 */
	public Object getAllLogGroup() {return null;};

	/**
	 * 根据id删除一个log group
	 * @param id
	 * @return
	 */
	public int deleteLogGroup(String id) {return  0;};

	/**
	 * 删除所有的log group
	 * @return
	 */
	public int deleteAllLogGroup() {return 0;}

	/**
	 * 存一条性能数据
	 * @param groupid 所属group id
	 * @param cpu
	 * @param memmory
	 * @param fps
	 * @param createTime
	 * @return
	 */
	public boolean saveRuntime(String groupid, int cpu, int memmory, double fps, String createTime) {return false;};

	/**
	 * 根据groupid 查找性能数据
	 * @param groupid
	 * @return
	 */
	public Object getRuntimesByGroupId(String groupid) { return null;}

	/**
	 * 根据groupid 删除性能数据
	 * @param groupid
	 * @return
	 */
	public int deleteRuntimesByGroupId(String groupid) {return 0;}

	/**
	 * 删除所有的性能数据
	 * @return
	 */
	public int deleteAllRuntimes() {return 0;}

	/**
	 * 读取最新的性能数据
	 * @return
	 */
	public Object getLastRuntime() {return null;}

}

/*
 * Turns a list of stored pressure records into chart input. It flattens sudden jumps, keeps only
 * records on the configured minute interval, and collects their values, time labels, minimum,
 * maximum and mean. setData must run first. The getters return what its last call produced, and
 * the same lists are cleared and refilled on each call.
 */
package org.lk.barometer.dataio;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.lk.barometer.entity.Pressure;

public class DataHandle {
	private List<Pressure> results = new ArrayList<Pressure>();
	private List<Float> datas = new ArrayList<Float>();
	private List<String> items = new ArrayList<String>();
	// 数据过滤所保留的数据
	private Pressure nowPre;
	private Pressure topPre;
	private Pressure oldPre;
	private float changePre;
	private float statcPre;
	// 按分钟数筛选数据间隔
	SimpleDateFormat sdf = new SimpleDateFormat("mm");
	// 平均气压和最值气压
	private float totalPre,minPre,maxPre,avePre;
	
	public DataHandle(){
		
	}

	public List<Pressure> setData(Context context,List<Pressure> listPressure) {
		int jiange = SharedUtil.newShared(context).getJiange();
		changePre = 0;
		totalPre=0;
		minPre=0;
		maxPre=0;
		avePre=0;
		results.clear();
		datas.clear();
		items.clear();
		if (listPressure == null
				|| listPressure.size() == 0) {
			datas.add(1013.23f);
			items.add("");
			avePre = 1013.23f;
			maxPre = 1013.23f;
			minPre = 1013.23f;
		} else {
			// 初始化最值气压
			minPre = maxPre = listPressure.get(0).getValue();
			// 根据数据库生成传递给绘图使用的X坐标和Y坐标
			for (int j = 0; j < listPressure.size(); j++) {
				nowPre = listPressure.get(j);
				if (j != 0) {
					topPre = listPressure.get(j - 1);
					// 判断当前气压值与上一个气压值的关系（0.2的幅度默认为人为因素）
					if (Math
							.abs(nowPre.getValue() - topPre.getValue()) > 0.2) {
						if (changePre == 0
								|| (Math.abs(changePre - nowPre.getValue()) > 0.2)) {
							// 如果changePre和新值不同，则更新节点
							statcPre = topPre.getValue();
							changePre = nowPre.getValue();
						}
						nowPre.setValue(statcPre
								+ ( nowPre.getValue() - changePre));
					} else
						changePre = 0;
				}
				// With an interval of 5, only records at minutes 0, 5, 10 and so on are kept.
				if (Integer.parseInt(sdf.format(nowPre.getTime()))%jiange==0) {
					// 按设定间隔记录气压值
					// 如果当前是校准时间段，则记录当前时间的气压值
					if (nowPre.getTime() == SharedUtil.newShared(context).getCZTime()){
						SharedUtil.newShared(context).setCZPressure(nowPre.getValue());
					}
					results.add(nowPre);
					// 计算均值
					totalPre += nowPre.getValue();
					// 保存气压值
					datas.add(nowPre.getValue());
					items.add(Pressure.sdf.format(nowPre.getTime()));
					// 最值比较
					if (minPre > nowPre.getValue())
						minPre = nowPre.getValue();
					if (maxPre < nowPre.getValue())
						maxPre = nowPre.getValue();
				}
			}
			if (results.size() != 0) {
				// The mean is rounded by formatting it with Pressure.df and parsing it back.
				avePre = Float.parseFloat(Pressure.df.format(totalPre
						/ results.size()));
			}
		}
		return results;
	}

	public List<Float> getDatas() {
		return datas;
	}
	public List<String> getItems() {
		return items;
	}

	public float getMinPre() {
		return minPre;
	}

	public float getMaxPre() {
		return maxPre;
	}

	public float getAvePre() {
		return avePre;
	}

}

/*
 * Serializable holder of a scene's index, name and icon number; the fixed serialVersionUID keeps
 * earlier serialized forms readable while the fields stay compatible.
 */
package com.zenlavex.irhost.bo;

import java.io.Serializable;

/**
 * 场景对象
 */
public class Scene implements Serializable {

	private static final long serialVersionUID = 3127605449873810254L;
	/**场景索引*/
	private int sceneIndex;
	/**场景名字*/
	private String sceneName;
	/**场景图标编号(1-6)*/
	private int picId;

	public int getSceneIndex() {
		return sceneIndex;
	}
	public void setSceneIndex(int sceneIndex) {
		this.sceneIndex = sceneIndex;
	}
	public String getSceneName() {
		return sceneName;
	}
	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}
	public int getPicId() {
		return picId;
	}
	public void setPicId(int picId) {
		this.picId = picId;
	}
}

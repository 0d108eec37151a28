package com.am.ammob.ads;

import java.io.Serializable;

/**
 * The banners' visibility, as a View constant; it travels in the broadcast extra
 * com.am.ammob.layerData and is copied into the layer that every banner shares.
 */
public class Layer implements Serializable {

	private static final long serialVersionUID = 1L;

	private int visibility;

	public Layer(int visibility) {
		this.visibility = visibility;
	}

	public void copyToLayer(Layer target) {
		// Copies the value in place, so every banner holding the shared layer sees it.
		target.visibility = visibility;
	}

	public int getVisibility() {
		return visibility;
	}
}

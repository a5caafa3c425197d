/*
 * Serializable holder for a music name, kept in a public field with accessors.
 */
package com.alvonor.yctlw.bean;

import java.io.Serializable;

public class MusicExBean implements Serializable{

	public String MusicName;

	public String getMusicName() {
		return MusicName;
	}

	public void setMusicName(String musicName) {
		MusicName = musicName;
	}
}

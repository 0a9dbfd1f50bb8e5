package de.pellerio.acop.video;

import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean metadata for AcopVideo: its customizer is the analysis page.
 */
public class AcopVideoBeanInfo extends SimpleBeanInfo {

	/**
	 * Bean tools read this descriptor to open AnalysisCustomizer as the editor of an AcopVideo.
	 */
	public BeanDescriptor getBeanDescriptor() {
		return new BeanDescriptor(AcopVideo.class, AnalysisCustomizer.class);
	}
}

package de.veldera.projections;

import com.jhlabs.map.proj.Projection;
import com.jhlabs.map.proj.ProjectionException;
import com.jhlabs.map.proj.ProjectionFactory;

import java.awt.geom.Point2D;
import java.io.IOException;

/**
 * Builds projections from the user's definitions and places geographic positions on a map image.
 */
public class Projections {

	private static final String EPSG_PREFIX = "epsg:";

	/**
	 * Builds the projection of a definition: "epsg:" and a code, or a proj.4 string split on single
	 * spaces. A definition that gives no projection throws ProjectionException with a message.
	 */
	public static Projection createProjection(String def) {
		Projection projection;
		try {
			if (def.startsWith(EPSG_PREFIX)) {
				projection = projectionFromEPSGCode(def.substring(EPSG_PREFIX.length()).trim());
			} else {
				projection = ProjectionFactory.fromPROJ4Specification(def.split(" "));
			}
		} catch (ProjectionException e) {
			throw e;
		} catch (RuntimeException e) {
			// javaproj fails with other exceptions too, e.g. a NullPointerException for a string
			// without +proj and a NumberFormatException for a non-numeric value.
			throw new ProjectionException(e.toString());
		}
		if (projection == null) {
			throw new ProjectionException("No projection for \"" + def + "\"");
		}
		return projection;
	}

	/**
	 * The projection for an EPSG code, such as "25832", from the EPSG list that javaproj ships; null
	 * when the code is unknown.
	 */
	public static Projection projectionFromEPSGCode(String code) {
		try {
			return ProjectionFactory.readProjectionFile("epsg", code);
		} catch (IOException e) {
			throw new ProjectionException(e.toString());
		}
	}

	/**
	 * Projects a position given in degrees and returns its pixel position on a map whose world file
	 * gives the top left position (mercator_lx, mercator_ly) and the pixel size (pixel_x, pixel_y),
	 * both in projected units.
	 */
	public static Point2D.Double toScreenCoordinates(double longitude, double latitude, Projection projection,
			double mercator_lx, double mercator_ly, double pixel_x, double pixel_y) {
		Point2D.Double xy = projection.transform(new Point2D.Double(longitude, latitude), new Point2D.Double());
		return new Point2D.Double((xy.x - mercator_lx) / pixel_x, (xy.y - mercator_ly) / pixel_y);
	}

}

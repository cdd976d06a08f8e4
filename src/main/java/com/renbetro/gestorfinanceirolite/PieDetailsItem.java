/*
 * Plain holder with public fields: a count, a percent, a color and a label.
 */
package com.renbetro.gestorfinanceirolite;

public class PieDetailsItem 
{
	public double Count;
	public float Percent;
	public int Color;
	public String Label;
}

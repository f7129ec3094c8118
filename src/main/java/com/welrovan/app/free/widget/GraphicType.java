/*
 * Two constants, Line and Curve, with no fields or methods.
 */
package com.welrovan.app.free.widget;

enum GraphicType
{
	Line,
	Curve
}

/*
 * Wraps a list of dish entries that starts empty rather than null.
 */
package com.fg114.main.service.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜品列表
 * 
 *  */
public class DishListPackDTO {
	public List<DishListDTO> list = new ArrayList<DishListDTO>();
}

package com.fg114.main.service.dto;

/**
 * Dish list item (element of DishListPackDTO.list; no member is used).
 */
public class DishListDTO {
}

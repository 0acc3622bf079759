package com.vallaria.bean;

/**
 * The player's role data that the game reports.
 */
public class RoleParam {
}

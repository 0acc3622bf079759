package com.vallaria.bean;

/**
 * The result of a successful login, as the game receives it.
 */
public class LoginResult {
}

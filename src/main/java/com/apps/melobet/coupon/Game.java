/*
 * Holds one match as Coupon reads it from JSON; every field except success keeps getString's text,
 * so an absent result is the string null.
 */
package com.apps.melobet.coupon;

class Game {

	public String teams;
	public String date, time, league, code, bet, rate, result;
	public int success;

	public Game(String teams, String date, String time, String league, String code, String bet,
			String rate, String result, int success) {
		this.date = date;
		this.time = time;
		this.league = league;
		this.teams = teams;
		this.code = code;
		this.bet = bet;
		this.rate = rate;
		this.result = result;
		this.success = success;
	}
}
